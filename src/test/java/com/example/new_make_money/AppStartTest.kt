/*
 * Checks start-up wiring. The application's onCreate resets both consent flags, and the activity
 * registers six method channels plus the banner view factory.
 */
package com.example.new_make_money

import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartResetsBothConsentFlagsToDenied() {
        val application = RuntimeEnvironment.getApplication() as BigMoneyApplication
        // Both flags are turned on first, so a reset by onCreate is visible in the assertions.
        BigMoneyPrivacyConsentGate.update(true)
        BigMoneyDirichletRuntime.setPrivacyConsent(true)

        application.onCreate()

        assertFalse(BigMoneyPrivacyConsentGate.allowsAndroidIdAccess())
        assertFalse(BigMoneyDirichletRuntime.hasPrivacyConsent())
    }

    @Test
    fun mainActivityWiresSixChannelsAndTheBannerViewType() {
        val activity = startApp()
        val knownCalls = mapOf(
            "big_money/sound" to "stopBackgroundMusic",
            "big_money/system" to "getPersistentBanFlag",
            "big_money/state" to "loadState",
            "big_money/ranking" to "request",
            "big_money/pangle_ads" to "getDebugForceLoadFailure",
            "big_money/dirichlet_ads" to "setPrivacyConsent",
        )
        for ((channel, method) in knownCalls) {
            // Each channel gets one method it knows, with an empty map, and must answer without
            // notImplemented. An unknown method must give notImplemented. The channel name serves
            // as the failure message.
            val known: DartExecutor.DartReply = activity.dart(channel, method, emptyMap<String, Any>())
            assertTrue(channel, known.answered && !known.notImplemented)
            assertTrue(channel, activity.dart(channel, "noSuchMethod").notImplemented)
        }
        val banner = activity.flutterEngine!!.platformViewsController
            .createView("big_money/banner_ad_view", 1, mapOf("instanceId" to "start"))
        assertNotNull(banner.view)
    }
}
