/*
 * Tests the big_money/system channel: opening a URL, the consent-gated device id, the persistent
 * ban flag, one-time unlock codes, and the cache report and clearing. Each test gets a newly
 * started activity. The system helper answers the reply's value after the dart helper has run the
 * main looper.
 */
package com.example.new_make_money

import android.content.Intent
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemBridgeTest {
    private val activity = startApp()

    private fun system(method: String, arguments: Any? = null) = activity.dart("big_money/system", method, arguments).value

    @Test
    fun openUrlStartsAViewActivityAndABlankUrlIsRefused() {
        assertEquals(true, system("openUrl", mapOf("url" to "https://example.com/rules")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/rules", started.dataString)

        assertEquals(false, system("openUrl", mapOf("url" to " ")))
        // A blank url starts nothing, so no further started activity is recorded.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun stableDeviceIdNeedsPrivacyConsent() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // Without consent the id is withheld, even though ANDROID_ID is set.
        assertNull(system("getStableDeviceId"))

        system("setPrivacyConsent", mapOf("agreed" to true))
        val id = system("getStableDeviceId") as Map<*, *>
        // Checks only that some value of the returned map is the ANDROID_ID, not which key holds
        // it.
        assertTrue(id.values.contains("a1b2c3d4"))

        // Withdrawing consent hides the id again.
        system("setPrivacyConsent", mapOf("agreed" to false))
        assertNull(system("getStableDeviceId"))
    }

    @Test
    fun persistentBanFlagOutlivesTheActivity() {
        assertEquals(false, system("getPersistentBanFlag"))
        system("setPersistentBanFlag", mapOf("value" to true))

        // Read through a new activity, which shows the flag is kept beyond the first one.
        assertEquals(true, startApp().dart("big_money/system", "getPersistentBanFlag").value)
    }

    @Test
    fun banUnlockCodeIsConsumedOnce() {
        assertEquals(true, system("consumeBanUnlockCode", mapOf("codeId" to "unlock-7")))
        // A code id is accepted only once; repeating it or sending an empty id answers false,
        // while a new id is accepted.
        assertEquals(false, system("consumeBanUnlockCode", mapOf("codeId" to "unlock-7")))
        assertEquals(false, system("consumeBanUnlockCode", mapOf("codeId" to "")))
        assertEquals(true, system("consumeBanUnlockCode", mapOf("codeId" to "unlock-8")))
    }

    @Test
    fun memoryCacheReportCountsTheCacheDir() {
        File(activity.cacheDir, "a.bin").writeBytes(ByteArray(1000))
        File(activity.cacheDir, "nested").mkdirs()
        File(activity.cacheDir, "nested/b.bin").writeBytes(ByteArray(234))

        val report = system("getMemoryCacheReport") as Map<*, *>

        val figures = listOf(
            "processMemoryBytes", "javaHeapUsedBytes", "javaHeapMaxBytes", "nativeHeapAllocatedBytes",
            "graphicsMemoryBytes", "otherMemoryBytes", "availableMemoryBytes", "lowMemory", "cacheBytes",
            "externalCacheBytes", "adDownloadCacheBytes", "reclaimableCacheBytes",
        )
        assertEquals(figures.toSet(), report.keys)
        // Files in nested folders are counted too: 1000 + 234 bytes gives 1234, answered as a
        // Long.
        assertEquals(1234L, report["cacheBytes"])
        // The reclaimable total includes the cache dir, so it is at least cacheBytes.
        assertTrue((report["reclaimableCacheBytes"] as Long) >= 1234L)
    }

    @Test
    fun clearReclaimableCachesEmptiesCacheAndAdDownloadDirs() {
        File(activity.cacheDir, "a.bin").writeBytes(ByteArray(300))
        // A file is also placed in an ad download directory under the app's data dir, which
        // clearing must empty as well.
        val adCache = File(activity.applicationInfo.dataDir, "app_tt_pangle_bykv_file/pangle_com.byted.pangle/next")
        adCache.mkdirs()
        File(adCache, "video.mp4").writeBytes(ByteArray(700))
        val before = (system("getMemoryCacheReport") as Map<*, *>)["reclaimableCacheBytes"] as Long

        val cleared = system("clearReclaimableCaches") as Map<*, *>

        // freedBytes equals the reclaimable figure reported just before clearing, which is at
        // least the 300 + 700 bytes written here.
        assertEquals(before, cleared["freedBytes"])
        assertTrue(before >= 1000L)
        assertEquals(0, activity.cacheDir.listFiles()!!.size)
        assertEquals(0, adCache.listFiles()!!.size)
    }
}
