// Stand-in for the TapAd SDK's GmsImpl: reads the Google advertising id from Google Play services' service.
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tapsdk.tapad.OaidException;
import com.tapsdk.tapad.OaidServiceBinder;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

public final class GmsImpl implements IOAID {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    /** The transaction that asks the service for the id; the reply holds no exception, then the id. */
    private static final int GET_ID = 1;

    private final Context context;

    public GmsImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "Google";
    }

    @Override
    public void supported() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (Exception e) {
            throw new OaidException(e);
        }
    }

    @Override
    public void doGet(IGetter getter) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        OaidServiceBinder.bind(context, intent, getter, GmsImpl::readId);
    }

    private static String readId(IBinder binder) throws RemoteException {
        if (binder == null) {
            throw new OaidException("advertising id service gave no binder");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(GET_ID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
