/*
 * Turns ad and install-task data into string-keyed parameter maps and reports the install
 * lifecycle: started, detected after a restart, completed and failed. Each track method fills a
 * HashMap. Then, only when the TrackingManager singleton is enabled, it builds an event with
 * EventBuilder from ad id, creative id, an AdEvent, package name and extra fields, and sends it
 * under a fixed event key. Exceptions thrown while building or sending the event are caught and
 * logged. Missing names and sizes fall back to "unknown".
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.File;

/**
 * Install lifecycle event tracking
 */
public final class InstallTracker {

    // AD info

    public static String getAppNameOrSize(AdInfo adInfo) {
        // Returns a size string only: the preformatted sizeText, else sizeBytes in binary units,
        // else "unknown"; adInfo itself must be non-null.
        AppInfo appInfo = adInfo.appInfo;
        if (appInfo == null) {
            return "unknown";
        }

        String sizeText = appInfo.sizeText;

        // Priority: return sizeText directly (already formatted)
        if (sizeText != null && !sizeText.isEmpty()) {
            // Ignore "0" or similar invalid values
            if (!sizeText.startsWith("0")) {
                // Any text starting with "0" is rejected, which covers "0" but also values such as
                // "0.5 MB"; those fall through to sizeBytes.
                return sizeText;
            }
        }

        // Fallback: format sizeBytes
        long sizeBytes = adInfo.appInfo.sizeBytes;
        // Thresholds are powers of 1024, formatted with one decimal in the default locale:
        // 1,572,864 bytes gives "1.5 MB", 1536 gives "1.5 KB", 500 gives "500 B"; zero or negative
        // sizes give "unknown".
        if (sizeBytes > 0) {
            if (sizeBytes >= 1_073_741_824L) {
                return String.format("%.1f GB", sizeBytes / (1024.0 * 1024.0 * 1024.0));
            } else if (sizeBytes >= 1_048_576L) {
                return String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0));
            } else if (sizeBytes >= 1024L) {
                return String.format("%.1f KB", sizeBytes / 1024.0);
            } else {
                return sizeBytes + " B";
            }
        }

        return "unknown";
    }

    public static String getPackageName(AdInfo adInfo) {
        if (adInfo.appInfo != null && adInfo.appInfo.packageName != null) {
            return adInfo.appInfo.packageName;
        }
        return "unknown";
    }

    public static boolean hasTrackBackData(AdInfo adInfo) {
        // Only a null check; the content of trackBackData is not inspected.
        return adInfo.trackBackData != null;
    }

    public static java.util.HashMap buildAdParams(AdInfo adInfo) {
        java.util.HashMap params = new java.util.HashMap();
        params.put("download_type", "apk");
        AppInfo appInfo = adInfo.appInfo;
        params.put("app_name", appInfo != null && appInfo.appName != null ? appInfo.appName : "unknown");
        // A mediaId of zero or less counts as absent and the key is left out; a positive id is
        // stored as its decimal string.
        String mediaId = adInfo.mediaId > 0 ? String.valueOf(adInfo.mediaId) : null;
        if (mediaId != null && !mediaId.isEmpty()) {
            params.put("media_id", mediaId);
        }
        return params;
    }

    /**
     * Same base keys as buildAdParams but read from an InstallTask; trackInstallCompleted and
     * trackInstallFailed start from this map.
     */
    public static java.util.HashMap buildTaskParams(InstallTask task) {
        java.util.HashMap params = new java.util.HashMap();
        params.put("download_type", "apk");
        params.put("app_name", task.appName != null ? task.appName : "unknown");
        long mediaId = task.mediaId;
        if (mediaId > 0) {
            params.put("media_id", String.valueOf(mediaId));
        }
        return params;
    }

    // Lifecycle tracking

    public static void trackInstallStarted(InstallTask task, AdEvent event, String filePath, long fileSize, boolean targetAlreadyInstalled) {
        // Builds its map directly rather than through buildTaskParams, repeating the same base
        // keys and adding file details; the trigger source is always "video_page" here.
        java.util.HashMap data = new java.util.HashMap();
        data.put("download_type", "apk");
        data.put("app_name", task.appName != null ? task.appName : "unknown");
        data.put("install_type", "apk");
        data.put("file_path", filePath);
        data.put("file_size", fileSize);
        data.put("target_already_installed", targetAlreadyInstalled);
        data.put("install_trigger_source", "video_page");

        Context appContext = TapADConfig.context;
        if (appContext != null) {
            // canRequestPackageInstalls exists only from API 26, so on older releases the
            // short-circuit reports true without calling it.
            boolean canRequest = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
                    || appContext.getPackageManager().canRequestPackageInstalls();
            data.put("can_request_package_installs", canRequest);
        }

        // Path details are added only for a non-empty path and only when the shared context is
        // set, although formatApkInstallPath does not use the context.
        if (filePath != null && !filePath.isEmpty() && TapADConfig.context != null) {
            data.put("apk_install_path", formatApkInstallPath(filePath));
        }

        long mediaId = task.mediaId;
        if (mediaId > 0) {
            data.put("media_id", String.valueOf(mediaId));
        }
        TrackingManager trackingManager = TrackingManager.getInstance();
        // When tracking is disabled nothing is sent and the built map is dropped.
        if (trackingManager.enabled) {
            try {
                trackingManager.track("0be30a48", new EventBuilder().withAdId(task.adId).withCreativeId(task.creativeId).withEvent(event).withField(task.packageName, "package_name").withParams(data).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking install_started", e);
            }
        }
    }

    public static void trackInstallDetected(String adId, String creativeId, String pkg, long durationMs, String installMethod, String installTriggerSource) {
        java.util.HashMap params = new java.util.HashMap();
        params.put("download_type", "apk");
        params.put("install_type", "apk");
        params.put("installed_package", pkg);
        // detection_source is fixed to "restart", and no InstallTask is needed, only the ids and
        // package name passed in.
        params.put("detection_source", "restart");
        params.put("install_method", installMethod);
        if (installTriggerSource != null && !installTriggerSource.isEmpty()) {
            params.put("install_trigger_source", installTriggerSource);
        }

        TrackingManager trackingManager = TrackingManager.getInstance();
        if (trackingManager.enabled) {
            try {
                // Sent under the same event key as trackInstallCompleted but with no AdEvent
                // attached, so the two calls differ only in their fields and params.
                trackingManager.track("da428e08", new EventBuilder().withAdId(adId).withCreativeId(creativeId).withEvent(null).withField(pkg, "package_name").withField(durationMs, "install_duration").withParams(params).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking install_completed", e);
            }
        }
    }

    public static void trackInstallCompleted(long durationMs, AdEvent onInstallFinished, InstallTask task, String pkg, String appearedBy, String installTriggerSource, boolean targetAlreadyInstalled) {
        // App name and media id come from the task, while the installed package, install method
        // and already-installed flag come from the caller.
        java.util.HashMap data = buildTaskParams(task);
        data.put("install_type", "apk");
        data.put("installed_package", pkg);
        data.put("target_already_installed", targetAlreadyInstalled);
        data.put("install_method", appearedBy);
        if (installTriggerSource != null && !installTriggerSource.isEmpty()) {
            data.put("install_trigger_source", installTriggerSource);
        }
        TrackingManager trackingManager = TrackingManager.getInstance();
        if (trackingManager.enabled) {
            try {
                trackingManager.track("da428e08", new EventBuilder().withAdId(task.adId).withCreativeId(task.creativeId).withEvent(onInstallFinished).withField(pkg, "package_name").withField(durationMs, "install_duration").withParams(data).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking install_completed", e);
            }
        }
    }

    public static void trackInstallFailed(InstallTask task, AdEvent onInstallFailed, int errorCode, String errMsg, String failReason, String reportSource) {
        java.util.HashMap data = buildTaskParams(task);
        data.put("install_type", "apk");
        data.put("fail_reason", failReason);
        // target_already_installed is always false for failures, and file_size is added only when
        // the task holds a positive size.
        data.put("target_already_installed", false);
        data.put("report_source", reportSource);
        long fileSize = task.fileSize;
        if (fileSize > 0) {
            data.put("file_size", fileSize);
        }
        Context appContext = TapADConfig.context;
        if (appContext != null) {
            boolean canRequest = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
                    || appContext.getPackageManager().canRequestPackageInstalls();
            data.put("can_request_package_installs", canRequest);
        }
        TrackingManager trackingManager = TrackingManager.getInstance();
        if (trackingManager.enabled) {
            try {
                // The error code and message travel as separate event fields, not inside the
                // params map.
                trackingManager.track("4031fd86", new EventBuilder().withAdId(task.adId).withCreativeId(task.creativeId).withEvent(onInstallFailed).withField(task.packageName, "package_name").withField(errorCode, "error_code").withField(errMsg, "error_message").withParams(data).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking install_failed", e);
            }
        }
    }

    private static String formatApkInstallPath(String path) {
        // Returns "empty" for null or empty input; trackInstallStarted checks for that before
        // calling.
        if (android.text.TextUtils.isEmpty(path)) {
            return "empty";
        }
        try {
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();
            String canonicalPath;
            try {
                // Resolving the canonical path touches the file system and can throw; the fallback
                // then equals the absolute path, so the plain absolute path is returned.
                canonicalPath = file.getCanonicalPath();
            } catch (Exception e) {
                canonicalPath = file.getAbsolutePath();
            }
            if (absolutePath.equals(canonicalPath)) {
                return absolutePath;
            }
            // A difference shows that links or relative segments were resolved: "a/../b.apk" with
            // working directory "/x" gives "/x/a/../b.apk -> /x/b.apk".
            return absolutePath + " -> " + canonicalPath;
        } catch (Exception e) {
            // Any other failure is reported inside the returned text instead of being thrown.
            return path + " (error: " + e.getMessage() + ")";
        }
    }
}
