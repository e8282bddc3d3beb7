package com.example.new_make_money

import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app from its manifest, as Android does. */
internal fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Plays the Dart side: calls a method on a channel of the activity's engine and waits, running the
 * main looper, until the answer comes (handlers may answer from a background thread via the main
 * looper).
 */
internal fun MainActivity.dart(channel: String, method: String, arguments: Any? = null): DartExecutor.DartReply {
    val reply = flutterEngine!!.dartExecutor.call(channel, method, arguments)
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (reply.answered || System.currentTimeMillis() > deadline) return reply
        Thread.sleep(5)
    }
}
