/*
 * Stores one game-state string for the Dart side in private SharedPreferences, over the
 * big_money/state channel. saveState overwrites that single entry on a background thread and posts
 * the commit's boolean back on the main looper. loadState reads the entry directly and answers
 * null until something has been saved.
 */
package com.example.new_make_money

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class BigMoneyStateBridge(
    context: Context,
    messenger: BinaryMessenger,
) {
    private companion object {
        const val prefsName = "big_money_game_state"
        const val stateKey = "game_state_v1"
    }

    private val channel = MethodChannel(messenger, "big_money/state")
    private val preferences: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(::handle)
    }

    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "saveState" -> {
                // A missing map, a non-string value and a blank string are all refused with false,
                // and the stored state is left untouched.
                val state = (call.arguments as? Map<*, *>)?.get("state") as? String
                if (state.isNullOrBlank()) {
                    result.success(false)
                    return
                }
                Thread {
                    // commit() writes synchronously and reports whether the write succeeded, which
                    // is why it runs off the main thread.
                    val saved = preferences.edit().putString(stateKey, state).commit()
                    mainHandler.post { result.success(saved) }
                }.start()
            }

            "loadState" -> result.success(preferences.getString(stateKey, null))
            else -> result.notImplemented()
        }
    }
}
