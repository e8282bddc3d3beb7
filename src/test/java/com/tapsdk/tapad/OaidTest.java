/*
 * Tests device-id reading. LenovoOaidGetter and GaidProvider bind a service through Robolectric's
 * shadow binding and read an id from a fake Binder, and OaidCacheCallback writes a result into
 * OaidCache's static fields and its storage. setUp resets both static id fields because they
 * outlive each test. After each request the main looper is idled so the posted service-connection
 * work runs before the assertions.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        OaidCache.cachedOaid = null;
        OaidCache.oaid = null;
    }

    /** A device-id service: Lenovo's answers 1 (isSupported) with 1 and 3 with the id, Google's 1 with the id. */
    private static IBinder service(boolean lenovo, String id) {
        // Each reply starts with the no-exception header, then holds either the int 1 or the id
        // string; returning true marks the transaction as handled.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (lenovo && code == 1) {
                    reply.writeInt(1);
                } else {
                    reply.writeString(id);
                }
                return true;
            }
        };
    }

    /**
     * Ties the intent to a component and binder, so a bindService call with that intent connects
     * to the fake service.
     */
    private void register(Intent intent, String pkg, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(pkg, "Service"), binder);
    }

    /**
     * Makes the shadow package manager report the package as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void lenovoReaderNeedsItsPackageAndReadsTheService() {
        LenovoOaidGetter getter = new LenovoOaidGetter(app);
        // Before the service package is installed, supported throws OaidException; afterwards it
        // returns normally.
        assertThrows(OaidException.class, getter::supported);
        install("com.zui.deviceidservice");
        getter.supported();
        register(new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
                "com.zui.deviceidservice", service(true, "lenovo-id"));
        OaidCache cache = new OaidCache();
        getter.doGet(new OaidCacheCallback(new OaidLoader(), cache));
        shadowOf(Looper.getMainLooper()).idle();
        // The id reaches both the static OaidCache.oaid and this cache's storage under key
        // td_c7a1.
        assertEquals("lenovo-id", OaidCache.oaid);
        assertEquals(Map.of("td_c7a1", "lenovo-id"), cache.storage.values);
        // The getter unbinds after reading, leaving no bound connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void gaidNeedsPlayServicesReadsItsServiceAndKeepsACachedId() {
        GaidProvider provider = new GaidProvider();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        register(intent, "com.google.android.gms", service(false, "gaid-1"));
        provider.requestOaid(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the com.google.android.gms package installed, the request yields no id and
        // getOaid returns an empty string.
        assertEquals("", provider.getOaid());

        install("com.google.android.gms");
        provider.requestOaid(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gaid-1", provider.getOaid());

        register(intent, "com.google.android.gms", service(false, "gaid-2"));
        provider.requestOaid(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A later request against a service that answers a different id keeps the first one.
        assertEquals("gaid-1", provider.getOaid());
    }

    @Test
    public void callbackStoresTheSanitizedIdAndReportsErrors() {
        OaidCache cache = new OaidCache();
        OaidCacheCallback callback = new OaidCacheCallback(new OaidLoader(), cache);
        callback.onOAIDGetComplete("  oaid-1 ");
        // The id is trimmed before it is stored; the following value of zeros and a dash does not
        // replace it.
        callback.onOAIDGetComplete("00000000-0000");
        assertEquals("oaid-1", OaidCache.oaid);
        assertEquals(Map.of("td_c7a1", "oaid-1"), cache.storage.values);
        callback.onOAIDGetError(new OaidException("no service"));
        // Errors are kept in storage.errors as their messages and leave the stored id unchanged.
        assertEquals(Collections.singletonList("no service"), cache.storage.errors);
        assertEquals("oaid-1", OaidCache.oaid);
    }
}
