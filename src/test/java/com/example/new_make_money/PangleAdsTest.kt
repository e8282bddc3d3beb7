/*
 * Tests the rewarded-video and banner paths of the big_money/pangle_ads channel and the banner
 * platform view, using TTAdSdk's test controls to arm failures and endings. receiptSignature
 * rebuilds a receipt's signature independently so the tests can compare it, and DirichletAdsTest
 * uses it as well. Banner tests watch the view's children and the visible flags sent to Dart on
 * big_money/banner_ad/<instanceId>.
 */
package com.example.new_make_money

import adstandin.AdTestControls
import android.os.Looper
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdSdk
import io.flutter.embedding.engine.dart.DartExecutor.DartReply
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The receipt's signature rebuilt from the canonical JSON of its four signed fields. */
internal fun receiptSignature(secret: String, receipt: Map<*, *>): String {
    // Quoting through JSONObject escapes the two strings as JSON would; v and verifiedAtMs go in
    // as bare numbers.
    val q = { key: String -> JSONObject.quote(receipt[key] as String) }
    // Keys come in a fixed alphabetical order with no spaces. For example, requestId r1, placement
    // daily, v 1 and verifiedAtMs 5 give
    // {"placement":"daily","requestId":"r1","v":1,"verifiedAtMs":5}.
    val canonical = "{\"placement\":${q("placement")},\"requestId\":${q("requestId")}," +
        "\"v\":${receipt["v"]},\"verifiedAtMs\":${receipt["verifiedAtMs"]}}"
    // The key material wraps the secret with fixed text and its reversal. For example, secret ab
    // gives ab::integrity::ad_receipt::big_money::ba, and the SHA-256 digest of that material
    // becomes the HMAC key.
    val material = "$secret::integrity::ad_receipt::big_money::${secret.reversed()}".toByteArray()
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(material), "HmacSHA256"))
    // The 32-byte MAC encodes to 44 URL-safe Base64 characters, ending in one '=' because this
    // encoder keeps padding.
    return Base64.getUrlEncoder().encodeToString(mac.doFinal(canonical.toByteArray()))
}

@RunWith(RobolectricTestRunner::class)
class PangleAdsTest {
    private lateinit var activity: MainActivity
    /**
     * These are getters, so each read uses the engine of the activity created in setUp.
     */
    private val dart get() = activity.flutterEngine!!.dartExecutor
    private val views get() = activity.flutterEngine!!.platformViewsController

    @Before
    fun setUp() {
        TTAdSdk.resetForTest()
        activity = startApp()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(method: String, args: Any?) = dart.call("big_money/pangle_ads", method, args)

    private fun consent(agreed: Boolean = true) = call("setPrivacyConsent", mapOf("agreed" to agreed))

    private fun show(requestId: String? = "r1", placement: String? = "daily") =
        call("showRewardedVideo", mapOf("requestId" to requestId, "placement" to placement))

    private fun status(reply: DartReply) = (reply.value as Map<*, *>)["status"]

    /**
     * Creates the view with a numeric size and a spaceId, then idles so the ad load can finish
     * before the caller inspects the children.
     */
    private fun banner(id: Int, instanceId: String): FrameLayout {
        val params = mapOf("instanceId" to instanceId, "width" to 720.0, "height" to 100.0, "spaceId" to "981")
        val view = views.createView("big_money/banner_ad_view", id, params).view as FrameLayout
        idle()
        return view
    }

    /**
     * Collects the visible flag of every message sent on the instance's channel, oldest first, so
     * last() is the current state.
     */
    private fun visibility(instanceId: String) =
        dart.receivedOn("big_money/banner_ad/$instanceId").map { (it.arguments as Map<*, *>)["visible"] }

    @Test
    fun rewardedVideoAnswersSignedReceipt() {
        consent()
        val reply = show()
        idle()
        val receipt = reply.value as Map<*, *>
        assertEquals(listOf(1, "r1", "daily", 0, "pangle"), listOf("v", "requestId", "placement", "rewardType", "network").map { receipt[it] })
        assertTrue(receipt["verifiedAtMs"] is Long)
        // This channel's receipts are signed with the fixed seed string, unlike the device secret
        // used by the other ad channel.
        assertEquals(receiptSignature("YOUR_RECEIPT_SEED", receipt), receipt["signature"])
    }

    @Test
    fun refusedCallsAnswerNull() {
        val replies = mutableListOf(show())
        consent()
        replies += show(requestId = null)
        replies += show(placement = " ")
        val first = show()
        replies += show(requestId = "r2")
        // Each of these calls is answered at once with null: without consent, with a null
        // requestId, with a blank placement, and while r1 is pending. r1 then completes after
        // idle().
        replies.forEach { assertTrue(it.answered); assertEquals(null, it.value) }
        idle()
        assertEquals("r1", (first.value as Map<*, *>)["requestId"])
    }

    @Test
    fun sdkStartFailureAnswersSdkNotReady() {
        // The start failure is armed before consent is given.
        TTAdSdk.failNextStart()
        consent()
        val reply = show()
        idle()
        assertEquals("sdk_not_ready", status(reply))
    }

    @Test
    fun forcedOrReportedLoadFailureAnswersLoadFailed() {
        consent()
        // The debug flag is set and read back through the channel; while it is on, a show fails to
        // load without any armed SDK error.
        assertEquals(true, call("setDebugForceLoadFailure", mapOf("enabled" to true)).value)
        assertEquals(true, call("getDebugForceLoadFailure", null).value)
        val forced = show()
        idle()
        assertEquals("load_failed", status(forced))
        call("setDebugForceLoadFailure", mapOf("enabled" to false))
        TTAdSdk.controls.failNextLoad(20001, "no fill")
        val reported = show()
        idle()
        // A load failure reported by the SDK passes its code and message through unchanged.
        assertEquals(listOf("load_failed", 20001, "no fill"), listOf("status", "errorCode", "errorMessage").map { (reported.value as Map<*, *>)[it] })
    }

    @Test
    fun closedWithoutRewardOrUnverifiedRewardAnswersItsStatus() {
        consent()
        TTAdSdk.controls.endNextShow(AdTestControls.Ending.CLOSED_BEFORE_REWARD)
        val closed = show()
        idle()
        // The close before reward is answered only once the looper advances one second.
        assertFalse(closed.answered)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("closed", status(closed))
        TTAdSdk.controls.endNextShow(AdTestControls.Ending.REWARD_NOT_VERIFIED)
        val unverified = show()
        idle()
        assertEquals("verify_failed", status(unverified))
    }

    @Test
    fun bannerShowsAdViewAndReportsHiddenOnDispose() {
        consent()
        val root = banner(1, "home")
        assertEquals(1, root.childCount)
        assertEquals(true, visibility("home").last())
        views.disposeView(1)
        assertEquals(false, visibility("home").last())
        // Disposed before the looper runs, this banner never gets a child and reports hidden
        // exactly once.
        val late = views.createView("big_money/banner_ad_view", 2, mapOf("instanceId" to "late")).view as FrameLayout
        views.disposeView(2)
        idle()
        assertEquals(0, late.childCount)
        assertEquals(listOf(false), visibility("late"))
    }

    @Test
    fun bannerHiddenWithoutConsentOrOnLoadError() {
        // Without consent the banner stays empty and reports hidden once, as it does after load
        // error 40000.
        assertEquals(0, banner(1, "a").childCount)
        assertEquals(listOf(false), visibility("a"))
        consent()
        TTAdSdk.controls.failNextLoad(40000, "no fill")
        assertEquals(0, banner(2, "b").childCount)
        assertEquals(listOf(false), visibility("b"))
    }

    @Test
    fun bannerLoadError40029RetriesAsNativeExpress() {
        consent()
        TTAdSdk.controls.failNextLoad(40029, "use native express")
        // Unlike error 40000, load error 40029 still ends with the ad view attached and visible
        // true.
        assertEquals(1, banner(1, "c").childCount)
        assertEquals(true, visibility("c").last())
    }
}
