/*
 * Declares a binder interface for asking a remote service whether it supports the device
 * identifier and for reading that identifier. Its nested Proxy turns each call into a binder
 * transaction that writes a fixed interface token.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DidAidlInterface extends IInterface {
   String getOaid() throws RemoteException;

   boolean isSupported() throws RemoteException;

   abstract class Stub extends Binder implements DidAidlInterface {

      /**
       * Proxy is the client side used when the binder lives in another process; every call goes
       * through the remote binder it wraps.
       */
      public static final class Proxy implements DidAidlInterface {
         public final IBinder remote;

         public Proxy(IBinder iBinder) {
            this.remote = iBinder;
         }

         @Override
         public final IBinder asBinder() {
            return this.remote;
         }

         @Override
         public final boolean isSupported() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
               // Transaction code 1 asks for support. The reply's exception header is read first,
               // so a remote failure is rethrown before the int is read. Any nonzero int means
               // supported.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               // Both parcels are recycled in finally, so they return to the pool even when the
               // transaction or reading the reply throws.
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final String getOaid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
               // Transaction code 3 fetches the identifier, and the reply is read as a string.
               remote.transact(3, data, reply, 0);
               reply.readException();
               return reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
