package com.tapsdk.tapad;

import android.app.Application;
import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches one sandbox verdict per process; cachedResult stays null until the background check has
 * finished.
 */
public final class SandboxDetector {
    public static volatile Boolean cachedResult;
    public static final AtomicBoolean detecting = new AtomicBoolean(false);
    /**
     * A single daemon, low-priority thread keeps the file and reflection probes off the caller and
     * never keeps the process alive.
     */
    public static final ExecutorService detectorExecutor =
            Executors.newSingleThreadExecutor(runnable -> {
                Thread t = new Thread(runnable, "SandboxDetector");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });

    /**
     * Runs sandbox detection on a background thread and caches the result.
     * @param context Any context, uses getApplicationContext()
     */
    public static void startDetection(Context context) {
        // Once a verdict exists, later calls never rerun detection, even with a different context.
        if (cachedResult != null || context == null) {
            return;
        }
        // Already detecting in another thread
        if (!detecting.compareAndSet(false, true)) {
            return;
        }
        // Hold only the application context instead of the caller's activity/service context.
        final Context appContext = context.getApplicationContext();
        // The verdict is always written before the flag is cleared, so a later call returns at the
        // cachedResult check rather than starting again.
        detectorExecutor.execute(() -> {
            try {
                cachedResult = isSandboxed(appContext);
            } catch (Throwable e) {
                TapADLogger.e("SandboxDetector: Error detecting sandbox", e);
                // Any failure, including Errors, is cached as not sandboxed.
                cachedResult = Boolean.FALSE;
            } finally {
                detecting.set(false);
            }
        });
    }

    /**
     * Detects if running inside a sandbox/virtual environment.
     * Checks: VirtualCore class presence, Application class name anomaly, path anomaly,
     * and /proc/self/maps for sandbox-related native libraries.
     */
    public static boolean isSandboxed(Context context) {
        // Check for known sandbox/virtual framework classes.
        String[] virtualClasses = {
            "com.lody.virtual.client.core.VirtualCore",
            "com.taptap.sandbox.client.core.VirtualCore",
            "io.virtualapp.VApp",
            "com.lody.virtual.client.VClientImpl"
        };
        // Checks run cheapest-to-decide first and return on the first match, so later probes are
        // skipped once one hits.
        for (String className : virtualClasses) {
            try {
                Class.forName(className);
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // Scan /proc/self/maps for sandbox-related native library names.
        if (scanMapsForSandboxLibs()) {
            return true;
        }

        // Check Application class name for virtual/sandbox anomaly
        try {
            // A context whose application context is not an Application throws here; the catch
            // below then skips this check.
            Application app = (Application) context.getApplicationContext();
            if (app != null) {
                String appClassName = app.getClass().getName();
                if (appClassName.contains("StubApp") || appClassName.contains("VirtualApp") || appClassName.contains("SandboxApp") || appClassName.contains("ProxyApp")) {
                    return true;
                }
                // Also check if Application class hierarchy is weird
                Class<?> superClass = app.getClass();
                // Walks only the app's own superclasses, stopping before Application or Object;
                // the name match is case-sensitive lowercase.
                while ((superClass = superClass.getSuperclass()) != null && superClass != Application.class && superClass != Object.class) {
                    String superName = superClass.getName();
                    if (superName.contains("virtual") || superName.contains("sandbox")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        // Additional heuristic: check external cache dir path
        try {
            File externalCache = context.getExternalCacheDir();
            if (externalCache != null) {
                String normalPath = externalCache.getAbsolutePath();
                String realPath = externalCache.getCanonicalPath();
                // Only a cache path that resolves through a link to somewhere else is inspected;
                // an unlinked path never matches.
                if (!normalPath.equals(realPath)) {
                    // Redirected cache dir pointing into a known sandbox location
                    if (realPath.contains("/com.taptap/") || realPath.contains("/sandbox/") || realPath.contains("/virtual/")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    /**
     * Reads /proc/self/maps and looks for sandbox-related native library names.
     */
    public static boolean scanMapsForSandboxLibs() {
        // Native library name fragments of sandbox frameworks.
        String[] sandboxLibNames = {
            "libva-native",
            "libsandbox",
            "libtapsandbox",
            "libvcore",
        };
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are lowercased, so every fragment in sandboxLibNames must be lowercase to
                // match.
                String lineLower = line.toLowerCase();
                for (String lib : sandboxLibNames) {
                    if (lineLower.contains(lib)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Unreadable maps count as no match
        } finally {
            // Closes the reader on every exit, including the early return on a match.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
