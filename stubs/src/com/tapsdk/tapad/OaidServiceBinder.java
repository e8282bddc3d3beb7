// Stand-in for the TapAd SDK's OaidServiceBinder: binds an id service, reads the id from it, unbinds.
package com.tapsdk.tapad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidServiceBinder {

    /** The step that reads the id from the bound service's binder. */
    public interface Reader {
        String read(IBinder binder) throws Exception;
    }

    /** Once connected, gives the read id, or the error, to the getter; a refused bind gives an error. */
    public static void bind(Context context, Intent intent, IGetter getter, Reader reader) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    getter.onOAIDGetComplete(reader.read(service));
                } catch (Exception e) {
                    getter.onOAIDGetError(e);
                } finally {
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            getter.onOAIDGetError(new OaidException("Service binding failed: " + intent));
        }
    }
}
