/*
 * Reads the device identifier from a system device-id service. supported checks that the service
 * package is installed. doGet binds to the service's component and passes getIdFromBinder as the
 * step that turns the bound binder into the identifier. That step confirms the service reports
 * support before fetching the identifier. Failures surface as the unchecked OaidException.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

public final class LenovoOaidGetter implements IOAID {
    public final Context context;

    public static String getIdFromBinder(IBinder iBinder) throws RemoteException {
        DidAidlInterface deviceIdInterface;
        if (iBinder == null) {
            deviceIdInterface = null;
        } else {
            // When the binder is in the same process, its local object for this descriptor is used
            // directly. Otherwise, or when that object is not a DidAidlInterface, calls go through
            // a Proxy that transacts over the binder.
            IInterface localInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (localInterface == null || !(localInterface instanceof DidAidlInterface)) {
                deviceIdInterface = new DidAidlInterface.Stub.Proxy(iBinder);
            } else {
                deviceIdInterface = (DidAidlInterface) localInterface;
            }
        }
        // This null branch is reached only when the binder passed in is null.
        if (deviceIdInterface == null) {
            throw new OaidException("IDeviceidInterface is null");
        } else if (!deviceIdInterface.isSupported()) {
            // The identifier is requested only after isSupported returns true, so an unsupported
            // service yields an exception rather than a value.
            throw new OaidException("IDeviceidInterface#isSupport return false");
        } else {
            return deviceIdInterface.getOaid();
        }
    }

    public LenovoOaidGetter(Context context) {
        this.context = context;
    }

    @Override
    public final String getName() {
        return "Lenovo";
    }

    @Override
    public final void supported() {
        try {
            // getPackageInfo throws when the package is missing. The catch wraps that and any
            // other failure, including the OaidException thrown just below, so callers only ever
            // see OaidException.
            if (this.context.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0) == null) {
                throw new OaidException("com.zui.deviceidservice package not fund");
            }
        } catch (Throwable th) {
            throw new OaidException(th);
        }
    }

    @Override
    public final void doGet(IGetter iGetter) {
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        // The explicit component targets the service class inside the package that supported
        // checks for. iGetter is handed to bind along with the binder callback.
        OaidServiceBinder.bind(this.context, intent, iGetter, LenovoOaidGetter::getIdFromBinder);
    }
}
