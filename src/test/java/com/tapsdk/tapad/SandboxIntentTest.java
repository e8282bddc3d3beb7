/*
 * Tests SandboxDetector's verdict on the real application context and on a faked one, and its
 * cached verdict from background detection, then IntentUtil.getFileUri's mapping of files to
 * content URIs under the package's fileprovider authority. The faked context is a ContextWrapper
 * whose getApplicationContext returns a StubApp.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SandboxIntentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An application class named as a sandbox's stub app is. */
    public static class StubApp extends Application {
    }

    /**
     * Wraps the real app but reports a StubApp as its application context, which isSandboxed
     * answers true for.
     */
    private Context inSandbox() {
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new StubApp();
            }
        };
    }

    @Test
    public void detectionCachesOneVerdict() throws InterruptedException {
        // Resets the static cache so the result of this detection can be seen.
        SandboxDetector.cachedResult = null;
        SandboxDetector.startDetection(app);
        // Detection finishes on another thread, so this polls up to 1000 times at 10 ms each,
        // about 10 seconds.
        for (int i = 0; i < 1000 && SandboxDetector.cachedResult == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(Boolean.FALSE, SandboxDetector.cachedResult);
        // Once a verdict is cached, a later call with a sandboxed context leaves it unchanged.
        SandboxDetector.startDetection(inSandbox());
        assertEquals(Boolean.FALSE, SandboxDetector.cachedResult);
    }

    @Test
    public void sandboxChecks() {
        assertFalse(SandboxDetector.isSandboxed(app));
        assertTrue(SandboxDetector.isSandboxed(inSandbox()));
        // Under Robolectric the scan finds nothing.
        assertFalse(SandboxDetector.scanMapsForSandboxLibs());
    }

    @Test
    public void fileUriFromTheProviderOrBuiltByHand() {
        String base = "content://" + app.getPackageName() + ".com.tds.ad.fileprovider/";
        // The files dir maps to files/, the cache dir to cache/, and any other path to
        // external_files/ plus the full path; the space is encoded as %20.
        assertEquals(base + "files/apk/my%20game.apk",
                IntentUtil.getFileUri(app, new File(app.getFilesDir(), "apk/my game.apk")).toString());
        assertEquals(base + "cache/ads/video.mp4",
                IntentUtil.getFileUri(app, new File(app.getCacheDir(), "ads/video.mp4")).toString());
        assertEquals(base + "external_files/sdcard/Download/game.apk",
                IntentUtil.getFileUri(app, new File("/sdcard/Download/game.apk")).toString());
        // A null file or a null context gives null instead of throwing.
        assertNull(IntentUtil.getFileUri(app, null));
        assertNull(IntentUtil.getFileUri(null, new File(app.getFilesDir(), "game.apk")));
    }
}
