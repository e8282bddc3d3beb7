/*
 * Exercises InstallTracker's static helpers, which turn an AdInfo or InstallTask into display text
 * and parameter maps, and its four install lifecycle calls, which hand events to the
 * TrackingManager singleton. setUp clears the singleton's tracked list, enables it and points
 * TapADConfig.context at the Robolectric application; tearDown clears the context again, because
 * both are static state shared across tests. The lifecycle test reads back the recorded key and
 * EventBuilder.Event for each call, in call order.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackerTest {
    /**
     * Shared singleton whose tracked list outlives each test, hence the clear in setUp.
     */
    private final TrackingManager tracking = TrackingManager.getInstance();

    @Before
    public void setUp() {
        tracking.tracked.clear();
        tracking.enabled = true;
        TapADConfig.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TapADConfig.context = null;
    }

    /**
     * Builds a new task on every call, so no two events share one instance; buildTaskParams on it
     * must match the AdInfo given the same app name and media id.
     */
    private static InstallTask task() {
        InstallTask task = new InstallTask();
        task.adId = "ad";
        task.creativeId = "cr";
        task.appName = "Game";
        task.packageName = "com.game";
        task.mediaId = 5;
        task.fileSize = 2048;
        return task;
    }

    /**
     * Fires started, detected, completed and failed in that order, one event each; detected takes
     * plain ids, not a task or AdEvent.
     */
    private static void trackAll(AdEvent event) {
        InstallTracker.trackInstallStarted(task(), event, "/tapad/game.apk", 1000, false);
        InstallTracker.trackInstallDetected("ad", "cr", "com.game", 50, "broadcast", "");
        InstallTracker.trackInstallCompleted(70, event, task(), "com.game", "broadcast", "video_page", true);
        InstallTracker.trackInstallFailed(task(), event, 3, "bad apk", "parse", "installer");
    }

    @Test
    public void appNameOrSizePrefersSizeTextThenBytes() {
        AdInfo ad = new AdInfo();
        // With no AppInfo the helper answers unknown.
        assertEquals("unknown", InstallTracker.getAppNameOrSize(ad));
        ad.appInfo = new AppInfo();
        ad.appInfo.sizeText = "35 MB";
        assertEquals("35 MB", InstallTracker.getAppNameOrSize(ad));
        // A sizeText of 0 B is not used as is; the helper falls back to sizeBytes.
        ad.appInfo.sizeText = "0 B";
        // Worked units: 512 stays in bytes, 2048 / 1024 = 2.0 KB, 1,572,864 / 1024² = 1.5 MB, 3 <<
        // 30 = 3.0 GB, and 0 bytes gives unknown; the expected texts are built with String.format
        // in the default locale.
        long[] sizes = {512, 2048, 1_572_864, 3L << 30, 0};
        String[] texts = {"512 B", String.format("%.1f KB", 2.0), String.format("%.1f MB", 1.5),
                String.format("%.1f GB", 3.0), "unknown"};
        for (int i = 0; i < sizes.length; i++) {
            ad.appInfo.sizeBytes = sizes[i];
            assertEquals(texts[i], InstallTracker.getAppNameOrSize(ad));
        }
    }

    @Test
    public void packageNameAndParams() {
        AdInfo ad = new AdInfo();
        assertEquals("unknown", InstallTracker.getPackageName(ad));
        // Without AppInfo the params carry only the apk download type and an unknown app name,
        // with no media_id entry.
        assertEquals(Map.of("download_type", "apk", "app_name", "unknown"), InstallTracker.buildAdParams(ad));
        ad.appInfo = new AppInfo();
        ad.appInfo.packageName = "com.game";
        ad.appInfo.appName = "Game";
        ad.mediaId = 5;
        assertEquals("com.game", InstallTracker.getPackageName(ad));
        // media_id is stored as the String "5" even though mediaId is numeric.
        Map<?, ?> expected = Map.of("download_type", "apk", "app_name", "Game", "media_id", "5");
        assertEquals(expected, InstallTracker.buildAdParams(ad));
        assertEquals(expected, InstallTracker.buildTaskParams(task()));
    }

    @Test
    public void lifecycleEventsReachTrackingWithTheirKeysAndFields() {
        AdEvent event = new AdEvent();
        trackAll(event);
        List<TrackingManager.Tracked> tracked = tracking.tracked;
        // Detected and completed share one key, so their fields, not the key, tell them apart.
        assertEquals(Arrays.asList("0be30a48", "da428e08", "da428e08", "4031fd86"),
                tracked.stream().map(t -> t.key).collect(Collectors.toList()));
        EventBuilder.Event started = tracked.get(0).event;
        assertEquals(Arrays.asList("ad", "cr"), Arrays.asList(started.adId, started.creativeId));
        assertSame(event, started.adEvent);
        // file_size comes from the size argument (1000), not from task.fileSize (2048), and the
        // started event gets install_trigger_source video_page though this call passes none.
        assertEquals(Arrays.asList("com.game", 1000L, false, "/tapad/game.apk", "5", "video_page"),
                values(started.fields, "package_name", "file_size", "can_request_package_installs",
                        "apk_install_path", "media_id", "install_trigger_source"));
        EventBuilder.Event detected = tracked.get(1).event;
        assertNull(detected.adEvent);
        // Duration 50 is stored as a Long; detection_source is restart, while the broadcast
        // argument lands in install_method. The detected event has no AdEvent and no trigger
        // source.
        assertEquals(Arrays.asList(50L, "restart", "broadcast"),
                values(detected.fields, "install_duration", "detection_source", "install_method"));
        assertFalse(detected.fields.containsKey("install_trigger_source"));
        assertEquals(Arrays.asList(70L, "com.game", "video_page", true, "Game"), values(tracked.get(2).event.fields,
                "install_duration", "installed_package", "install_trigger_source", "target_already_installed", "app_name"));
        // The failed event keeps error_code as an Integer, takes file_size from task.fileSize as a
        // Long, and sets target_already_installed false.
        assertEquals(Arrays.asList(3, "bad apk", "parse", false, 2048L, "installer"), values(tracked.get(3).event.fields,
                "error_code", "error_message", "fail_reason", "target_already_installed", "file_size", "report_source"));
    }

    /**
     * Looks up each key in order; a missing key gives null in the list instead of failing.
     */
    private static List<Object> values(Map<String, Object> fields, String... keys) {
        return Arrays.stream(keys).map(fields::get).collect(Collectors.toList());
    }

    @Test
    public void nothingIsTrackedWhileDisabled() {
        // With tracking off, none of the four calls records anything.
        tracking.enabled = false;
        trackAll(new AdEvent());
        assertTrue(tracking.tracked.isEmpty());
    }
}
