/*
 * Calls methods on each of the six channels in turn, then creates and disposes a banner platform
 * view, printing each reply and every message the banner sent back. Calls go through the dart
 * helper, which runs the main looper until each answer arrives. That keeps background replies,
 * such as the ranking POST, in call order.
 */
package com.example.new_make_money

import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app's start: Android starts BigMoneyApplication and MainActivity from the manifest, and this
 * example plays the Dart side, calling each channel and showing one banner. Run it with
 * `mvn -q test -Dtest=AppExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        // The device's part: its decoder plays the bundled sound, and it has an ANDROID_ID.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = startApp()
        // The id is set after start but before getStableDeviceId, which returns it only because
        // consent is given on the call just before.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5f2d9c0e7a41b3c8")
        // The ranking server the Dart side posts to.
        val rankingServer = MockWebServer()
        // One queued reply is enough: the JSON attempt gets 200, so the form attempt is never
        // sent.
        rankingServer.enqueue(MockResponse().setBody("""{"rank":12,"of":480}"""))

        fun call(channel: String, method: String, arguments: Any? = null) {
            println("$channel.$method(${arguments ?: ""}) -> ${activity.dart(channel, method, arguments)}")
        }
        call("big_money/sound", "playBackgroundMusic", mapOf("asset" to "sounds/click.wav", "volume" to 0.4))
        call("big_money/sound", "playEffect", mapOf("asset" to "sounds/click.wav"))
        call("big_money/system", "setPrivacyConsent", mapOf("agreed" to true))
        call("big_money/system", "getStableDeviceId")
        call("big_money/system", "consumeBanUnlockCode", mapOf("codeId" to "unlock-2026"))
        call("big_money/system", "getMemoryCacheReport")
        call("big_money/state", "saveState", mapOf("state" to """{"cash":1200,"day":3}"""))
        call("big_money/state", "loadState")
        call("big_money/ranking", "request", mapOf("url" to rankingServer.url("/rank").toString(), "payload" to mapOf("player" to "ann", "score" to 1200)))
        // Consent is set before each rewarded video, since both ad channels refuse a show without
        // it.
        call("big_money/pangle_ads", "setPrivacyConsent", mapOf("agreed" to true))
        call("big_money/pangle_ads", "showRewardedVideo", mapOf("requestId" to "req-1", "placement" to "daily_bonus"))
        call("big_money/dirichlet_ads", "setPrivacyConsent", mapOf("agreed" to true))
        call("big_money/dirichlet_ads", "showRewardedVideo", mapOf("requestId" to "req-2", "placement" to "double_cash"))
        call("big_money/sound", "stopBackgroundMusic", emptyMap<String, Any>())

        val views = activity.flutterEngine!!.platformViewsController
        val banner = views.createView("big_money/banner_ad_view", 1, mapOf("instanceId" to "home", "width" to 720, "height" to 150))
        // Runs main-looper tasks due within one second of virtual time, so the banner's load can
        // finish before its children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("banner view children: ${(banner.view as ViewGroup).childCount}")
        views.disposeView(1)
        // Lists the messages the native side sent to Dart on the banner's per-instance channel,
        // including the hidden report that disposeView triggers.
        activity.flutterEngine!!.dartExecutor.receivedOn("big_money/banner_ad/home").forEach {
            println("big_money/banner_ad/home received ${it.method}(${it.arguments})")
        }
        rankingServer.shutdown()
    }
}
