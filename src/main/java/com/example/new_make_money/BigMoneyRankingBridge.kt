/*
 * Relays HTTP POST requests from the Dart side over the big_money/ranking method channel. handle
 * checks the url, attemptsFor turns the payload map into a JSON body and a form body, and send
 * posts them in that order on a background thread, stopping at the first 2xx reply. The outcome
 * map comes back through a main-looper Handler, because a Flutter channel result must be answered
 * on the platform thread. One OkHttp client serves every request and resolves hosts through
 * RankingFallbackDns.
 */
package com.example.new_make_money

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BigMoneyRankingBridge(
    context: Context,
    messenger: BinaryMessenger,
) {
    private val channel = MethodChannel(messenger, "big_money/ranking")
    private val client = OkHttpClient.Builder().dns(RankingFallbackDns()).build()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(::handle)
    }

    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "request" -> {
                // Missing or non-map arguments count as an empty map, so the url check below
                // handles them too.
                val arguments = (call.arguments as? Map<*, *>).orEmpty()
                val url = arguments["url"] as? String
                if (url.isNullOrBlank()) {
                    result.success(null)
                    return
                }
                // A missing payload gives empty bodies: "{}" for the JSON attempt and "" for the
                // form attempt.
                val attempts = attemptsFor((arguments["payload"] as? Map<*, *>).orEmpty())
                // A new thread per request keeps the blocking execute() calls off the main thread.
                Thread {
                    val response = send(url, attempts)
                    mainHandler.post { result.success(response) }
                }.start()
            }

            else -> result.notImplemented()
        }
    }

    // The payload goes first as JSON, then as a URL-encoded form for servers that refuse JSON.
    private fun attemptsFor(payload: Map<*, *>): List<RankingRequestAttempt> {
        // Each key and value is URL-encoded as UTF-8, a null value becomes an empty string, and
        // spaces become '+'. For example, {"name":"a b","score":5} gives name=a+b&score=5.
        val form = payload.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key.toString(), "UTF-8")}=${URLEncoder.encode(value?.toString().orEmpty(), "UTF-8")}"
        }
        return listOf(
            RankingRequestAttempt("json", JSONObject(payload).toString(), "application/json; charset=utf-8"),
            RankingRequestAttempt("form", form, "application/x-www-form-urlencoded"),
        )
    }

    // Answers the first 2xx response, or else the last attempt's outcome.
    private fun send(url: String, attempts: List<RankingRequestAttempt>): Map<String, Any?> {
        var last = emptyMap<String, Any?>()
        for (attempt in attempts) {
            last = try {
                val request = Request.Builder()
                    .url(url)
                    .post(attempt.body.toRequestBody(attempt.contentType.toMediaType()))
                    .build()
                client.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    if (response.isSuccessful) {
                        // The non-local return leaves the loop, so the form attempt is never sent
                        // after a JSON success.
                        return mapOf("statusCode" to response.code, "body" to body, "attempt" to attempt.name)
                    }
                    mapOf(
                        "statusCode" to response.code,
                        "body" to body,
                        "attempt" to attempt.name,
                        "error" to "HTTP ${response.code}",
                    )
                }
            } catch (error: Exception) {
                // Transport failures such as a refused connection are recorded with statusCode -1,
                // and the loop moves on to the next attempt.
                mapOf("statusCode" to -1, "body" to "", "attempt" to attempt.name, "error" to error.toString())
            }
        }
        return last
    }
}
