package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for a device-ID service, with one call to check support and one to read the
 * OAID.
 */
public interface DidAidlInterface extends IInterface {
   String getOaid() throws RemoteException;

   boolean isSupported() throws RemoteException;

   abstract class Stub extends Binder implements DidAidlInterface {

      public static final int DEFAULT_CODE;

      static {
         DEFAULT_CODE = 0;
      }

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
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
               // The service side compares this token with its own descriptor before it handles
               // the call.
               obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
               // Code 1 selects isSupported. The reply is read whatever transact returns.
               boolean z = this.remote.transact(1, obtain, obtain2, 0) || Stub.DEFAULT_CODE != 0;
               // This rethrows any exception the service wrote, so it must come before the value
               // is read.
               obtain2.readException();
               // The boolean comes back as an int, and any nonzero value means true.
               return obtain2.readInt() != 0;
            } finally {
               // Both parcels go back to the pool even when transact or the reads throw.
               obtain2.recycle();
               obtain.recycle();
            }
         }

         @Override
         public final String getOaid() throws RemoteException {
            Parcel p1 = Parcel.obtain();
            final Parcel p2 = Parcel.obtain();

            try {
               p1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
               // Code 3 selects getOaid.
               if (!remote.transact(3, p1, p2, 0)) {
                  int defaultCode = Stub.DEFAULT_CODE;
               }
               p2.readException();
               return p2.readString();
            } finally {
               p2.recycle();
               p1.recycle();
            }
         }
      }
   }
}
