/*
 * Drives the big_money/dirichlet_ads channel through TapAdSdk's test controls, which set how the
 * next load or show ends. Replies from call are read without waiting, so each test runs the main
 * looper itself with idle() before reading an answer that arrives later.
 */
package com.example.new_make_money

import adstandin.AdTestControls
import android.content.Context
import android.os.Looper
import com.tapsdk.tapad.TapAdSdk
import io.flutter.embedding.engine.dart.DartExecutor.DartReply
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DirichletAdsTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The controls are reset before the app starts, so no armed failure or ending carries over
        // from another test.
        TapAdSdk.resetTestControls()
        activity = startApp()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(method: String, args: Any?) =
        activity.flutterEngine!!.dartExecutor.call("big_money/dirichlet_ads", method, args)

    private fun consent(agreed: Boolean = true) = call("setPrivacyConsent", mapOf("agreed" to agreed))

    private fun show(requestId: String = "r1", placement: String = "daily") =
        call("showRewardedVideo", mapOf("requestId" to requestId, "placement" to placement))

    private fun status(reply: DartReply) = (reply.value as Map<*, *>)["status"]

    /**
     * Arms how the next show ends, then runs the show and lets the looper deliver the answer.
     */
    private fun showEnding(ending: AdTestControls.Ending): DartReply {
        TapAdSdk.controls.endNextShow(ending)
        return show().also { idle() }
    }

    @Test
    fun rewardedVideoAnswersReceiptSignedWithDeviceSecret() {
        consent()
        val first = show().also { idle() }.value as Map<*, *>
        val second = show(requestId = "r2").also { idle() }.value as Map<*, *>
        // Read after the shows, when the device secret is already stored; these receipts are
        // expected to be signed with it rather than with a fixed seed.
        val secret = activity.getSharedPreferences("big_money_security_state", Context.MODE_PRIVATE)
            .getString("device_secret_v1", null)!!
        assertEquals(listOf(1, "r1", "daily", "dirichlet"), listOf("v", "requestId", "placement", "network").map { first[it] })
        assertEquals("r2", second["requestId"])
        listOf(first, second).forEach { assertEquals(receiptSignature(secret, it), it["signature"]) }
    }

    @Test
    fun refusedCallsAnswerTheirStatus() {
        consent(false)
        assertEquals("privacy_missing", status(show()))
        consent()
        val pending = show()
        // While r1 is still pending, a blank requestId, an empty placement and a second request
        // are each answered at once with invalid_request. r1 still completes after idle().
        listOf(show(requestId = " "), show(placement = ""), show(requestId = "r2"))
            .forEach { assertEquals("invalid_request", status(it)) }
        idle()
        assertEquals("r1", (pending.value as Map<*, *>)["requestId"])
    }

    @Test
    fun loadErrorAnswersLoadFailedWithCodeAndMessage() {
        consent()
        TapAdSdk.controls.failNextLoad(40000, "no fill")
        val reply = show().also { idle() }
        assertEquals(listOf("load_failed", 40000, "no fill"), listOf("status", "errorCode", "errorMessage").map { (reply.value as Map<*, *>)[it] })
    }

    @Test
    fun showEndingOtherwiseAnswersItsStatus() {
        consent()
        assertEquals("skipped", status(showEnding(AdTestControls.Ending.SKIPPED)))
        assertEquals("video_error", status(showEnding(AdTestControls.Ending.VIDEO_ERROR)))
        assertEquals("verify_failed", status(showEnding(AdTestControls.Ending.REWARD_NOT_VERIFIED)))
        // A close before the reward is not answered right away; the closed status arrives only
        // after the looper advances 3.5 seconds.
        val closed = showEnding(AdTestControls.Ending.CLOSED_BEFORE_REWARD)
        assertFalse(closed.answered)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_500))
        assertEquals("closed", status(closed))
    }
}
