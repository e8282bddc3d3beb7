/*
 * Bridges a Flutter method channel to the TapAd SDK so Dart code can record privacy consent and
 * ask for a rewarded video, answering each request with a result map. A showRewardedVideo call is
 * checked first. It then stores its Result, requestId and placement and loads an ad. SDK callbacks
 * move to the UI thread and end in finishRewardedVideo, which answers at most once and clears the
 * stored state so the next request can start. A verified reward returns a receipt signed with
 * HMAC-SHA256 over a sorted-key JSON text. Any other ending returns a status map naming the
 * reason.
 */
package com.example.new_make_money

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.tapsdk.tapad.AdRequest
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapRewardVideoAd
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state of a single rewarded request at a time; the fields below are shared by the
 * channel handler and the SDK listeners, and are reset as a group.
 */
class BigMoneyDirichletAdBridge(
    private val activity: Activity,
    messenger: BinaryMessenger,
) {
    private val channel = MethodChannel(messenger, channelName)
    /**
     * Holds only the per-device secret from which receipt signing keys are derived.
     */
    private val preferences = activity.getSharedPreferences(securityPrefsName, Context.MODE_PRIVATE)

    private var adNative: TapAdNative? = null
    /**
     * Non-null while a request is in flight; showRewardedVideo rejects new calls while it is set,
     * and finishRewardedVideo takes and clears it.
     */
    private var pendingRewardResult: MethodChannel.Result? = null
    private var pendingRewardRequestId: String? = null
    private var pendingRewardPlacement: String? = null
    private var rewardedAd: TapRewardVideoAd? = null
    /**
     * Set by the first finish so later SDK callbacks, such as a close after a verify, become
     * no-ops; only resetRewardState clears it.
     */
    private var callbackHandled: Boolean = false
    /**
     * Keeps onRewardVideoAdLoad and onRewardVideoCached from both showing the same ad.
     */
    private var hasShownAd: Boolean = false
    /**
     * Set by any onRewardVerify, passing or failing, so the close fallback does not replace that
     * outcome with "closed".
     */
    private var didReceiveRewardVerify: Boolean = false
    /**
     * Tracked so the delayed close check can be cancelled when a result is reached or a new
     * request begins.
     */
    private var pendingCloseFallback: Runnable? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "setPrivacyConsent" -> {
                    // A missing or non-map argument becomes an empty map, so agreed is true only
                    // when the value is exactly Boolean true; the string "true" counts as false.
                    val arguments = call.arguments as? Map<*, *> ?: emptyMap<Any, Any?>()
                    val agreed = arguments["agreed"] == true
                    BigMoneyDirichletRuntime.setPrivacyConsent(agreed)
                    result.success(null)
                }

                "showRewardedVideo" -> {
                    val arguments = call.arguments as? Map<*, *> ?: emptyMap<Any, Any?>()
                    // For example, a spaceId of "abc" or no spaceId fails toLongOrNull and falls
                    // back to BigMoneyDirichletRuntime.rewardSpaceId; a null requestId becomes "".
                    showRewardedVideo(
                        result = result,
                        requestId = arguments["requestId"]?.toString()?.trim().orEmpty(),
                        placement = arguments["placement"]?.toString()?.trim().orEmpty(),
                        spaceId = arguments["spaceId"]?.toString()?.trim()?.toLongOrNull() ?: BigMoneyDirichletRuntime.rewardSpaceId,
                    )
                }

                else -> result.notImplemented()
            }
        }
    }

    private fun showRewardedVideo(
        result: MethodChannel.Result,
        requestId: String,
        placement: String,
        spaceId: Long,
    ) {
        // Rejections are answered with success and a failure map, not an error, in the order
        // consent, request shape, SDK preparation.
        if (!BigMoneyDirichletRuntime.hasPrivacyConsent()) {
            Log.w(logTag, "Dirichlet reward skipped: privacy consent missing")
            result.success(
                failurePayload(
                    reason = "privacy_missing",
                ),
            )
            return
        }

        // A second call while one is pending is answered at once with invalid_request and leaves
        // the first request untouched; blank ids are rejected because the receipt needs both.
        if (pendingRewardResult != null || requestId.isEmpty() || placement.isEmpty()) {
            Log.w(logTag, "Dirichlet reward skipped: pending=${pendingRewardResult != null} requestId=$requestId placement=$placement")
            result.success(
                failurePayload(
                    reason = "invalid_request",
                ),
            )
            return
        }

        if (!BigMoneyDirichletRuntime.prepareManager(activity)) {
            Log.w(logTag, "Dirichlet reward skipped: sdk init failed")
            result.success(
                failurePayload(
                    reason = "sdk_not_ready",
                ),
            )
            return
        }

        Log.d(logTag, "Dirichlet reward request start requestId=$requestId placement=$placement spaceId=$spaceId")
        // Runs before the new Result is stored, disposing any leftover ad and fallback so flags
        // from the previous request do not leak into this one.
        resetRewardState()
        pendingRewardResult = result
        pendingRewardRequestId = requestId
        pendingRewardPlacement = placement

        loadRewardedVideo(spaceId)
    }

    private fun loadRewardedVideo(spaceId: Long) {
        val requestId = pendingRewardRequestId.orEmpty()
        val placement = pendingRewardPlacement.orEmpty()
        // The SDK object is created once and cached; a null from creation is not cached, so the
        // next request tries again.
        val network = adNative ?: BigMoneyDirichletRuntime.createAdNative(activity).also { adNative = it }
        if (network == null) {
            finishRewardedVideoFailure("sdk_not_ready")
            return
        }

        // Extra1 carries the ids as JSON text, for example {"requestId":"r1","placement":"home"};
        // the reward amount is fixed at 1.
        val request = AdRequest.Builder()
            .withSpaceId(spaceId)
            .withRewardName(rewardName)
            .withRewardAmount(1)
            .withUserId(rewardUserId)
            .withExtra1(
                JSONObject()
                    .put("requestId", requestId)
                    .put("placement", placement)
                    .toString(),
            )
            .build()

        try {
            network.loadRewardVideoAd(
                request,
                object : TapAdNative.RewardVideoAdListener {
                    // A load error ends the request with load_failed and passes on the SDK's code
                    // and message.
                    override fun onError(code: Int, message: String) {
                        Log.w(logTag, "Dirichlet reward load fail requestId=$requestId placement=$placement code=$code message=$message")
                        finishRewardedVideoFailure("load_failed", errorCode = code, errorMessage = message)
                    }

                    // The listener is bound before the validity check; an ad that is not yet valid
                    // is left for onRewardVideoCached, which shows it or fails with show_failed.
                    override fun onRewardVideoAdLoad(ad: TapRewardVideoAd) {
                        activity.runOnUiThread {
                            rewardedAd = ad
                            bindRewardListener(ad)
                            if (ad.isValid()) {
                                showRewardedAdIfNeeded(ad)
                            }
                        }
                    }

                    // Reuses the ad already stored by onRewardVideoAdLoad if there is one;
                    // showRewardedAdIfNeeded does nothing if that ad was already shown or the
                    // request finished.
                    override fun onRewardVideoCached(ad: TapRewardVideoAd) {
                        activity.runOnUiThread {
                            if (rewardedAd == null) {
                                rewardedAd = ad
                                bindRewardListener(ad)
                            }
                            showRewardedAdIfNeeded(rewardedAd)
                        }
                    }
                },
            )
        } catch (throwable: Throwable) {
            // A throw from loadRewardVideoAd itself ends the request with load_failed, the
            // exception message, and a null errorCode.
            Log.e(logTag, "Dirichlet reward load exception", throwable)
            finishRewardedVideoFailure(
                reason = "load_failed",
                errorMessage = throwable.message,
            )
        }
    }

    private fun bindRewardListener(ad: TapRewardVideoAd) {
        ad.setRewardAdInteractionListener(
            object : TapRewardVideoAd.RewardAdInteractionListener {
                override fun onAdShow(ad: TapRewardVideoAd) {
                    val requestId = pendingRewardRequestId.orEmpty()
                    val placement = pendingRewardPlacement.orEmpty()
                    Log.d(logTag, "Dirichlet reward show requestId=$requestId placement=$placement")
                }

                override fun onAdValidShow(ad: TapRewardVideoAd) = Unit

                override fun onAdClick(ad: TapRewardVideoAd) = Unit

                // Close does not answer directly because reward verification may still arrive; the
                // fallback waits 3.5 s for it.
                override fun onAdClose(ad: TapRewardVideoAd) {
                    activity.runOnUiThread {
                        if (!callbackHandled) {
                            scheduleCloseFallback()
                        }
                    }
                }

                override fun onVideoComplete(ad: TapRewardVideoAd) = Unit

                override fun onVideoError(ad: TapRewardVideoAd) {
                    activity.runOnUiThread {
                        val requestId = pendingRewardRequestId.orEmpty()
                        val placement = pendingRewardPlacement.orEmpty()
                        Log.w(logTag, "Dirichlet reward video error requestId=$requestId placement=$placement")
                        finishRewardedVideoFailure("video_error")
                    }
                }

                override fun onRewardVerify(
                    ad: TapRewardVideoAd,
                    rewardVerify: Boolean,
                    rewardAmount: Int,
                    rewardName: String?,
                    code: Int,
                    msg: String?,
                ) {
                    activity.runOnUiThread {
                        // Set before the checks, so even a failed verification stops the close
                        // fallback from reporting "closed".
                        didReceiveRewardVerify = true
                        if (!rewardVerify) {
                            val requestId = pendingRewardRequestId.orEmpty()
                            val placement = pendingRewardPlacement.orEmpty()
                            Log.w(logTag, "Dirichlet reward verify fail requestId=$requestId placement=$placement code=$code message=$msg")
                            finishRewardedVideoFailure(
                                reason = "verify_failed",
                                errorCode = code,
                                errorMessage = msg,
                            )
                            return@runOnUiThread
                        }

                        // If the request has already finished, these are null and the failure call
                        // below is ignored because callbackHandled is already true.
                        val requestId = pendingRewardRequestId?.trim().orEmpty()
                        val placement = pendingRewardPlacement?.trim().orEmpty()
                        if (requestId.isEmpty() || placement.isEmpty()) {
                            finishRewardedVideoFailure("invalid_request")
                            return@runOnUiThread
                        }

                        val verifiedAtMs = System.currentTimeMillis()
                        // Only these four fields are signed; signature and network are added to
                        // the returned map afterwards and are not covered.
                        val canonicalPayload =
                            linkedMapOf(
                                "v" to receiptVersion,
                                "requestId" to requestId,
                                "placement" to placement,
                                "verifiedAtMs" to verifiedAtMs,
                            )
                        // Keys are sorted, so with requestId r1, placement home and time 123 the
                        // signed text is
                        // {"placement":"home","requestId":"r1","v":1,"verifiedAtMs":123}.
                        val signature = digestFor(
                            scope = "ad_receipt",
                            canonicalPayload = canonicalJson(canonicalPayload),
                        )

                        finishRewardedVideo(
                            linkedMapOf(
                                "v" to receiptVersion,
                                "requestId" to requestId,
                                "placement" to placement,
                                "verifiedAtMs" to verifiedAtMs,
                                "signature" to signature,
                                "network" to "dirichlet",
                            ),
                        )
                    }
                }

                override fun onSkippedVideo(ad: TapRewardVideoAd) {
                    activity.runOnUiThread {
                        finishRewardedVideoFailure("skipped")
                    }
                }
            },
        )
    }

    private fun showRewardedAdIfNeeded(ad: TapRewardVideoAd?) {
        // Returns quietly after a result or after one show; an ad that is not valid here ends the
        // request instead.
        if (callbackHandled || hasShownAd || ad == null) {
            return
        }

        if (!ad.isValid()) {
            Log.w(logTag, "Dirichlet reward ad invalid before show")
            finishRewardedVideoFailure("show_failed")
            return
        }

        // Set before the show call, so a later cached callback does not retry a show that threw.
        hasShownAd = true
        try {
            ad.showRewardVideoAd(activity)
        } catch (throwable: Throwable) {
            Log.e(logTag, "Dirichlet reward show exception", throwable)
            finishRewardedVideoFailure(
                reason = "show_failed",
                errorMessage = throwable.message,
            )
        }
    }

    private fun resetRewardState() {
        callbackHandled = false
        hasShownAd = false
        didReceiveRewardVerify = false
        // runCatching keeps a throwing dispose from stopping the rest of the reset.
        runCatching { rewardedAd?.dispose() }
        rewardedAd = null
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        pendingCloseFallback = null
    }

    // After the ad closes, report "closed" unless a reward verification arrives within the delay.
    private fun scheduleCloseFallback() {
        // Any earlier fallback is removed first, so only one is pending; a second close restarts
        // the 3.5 s window.
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        val fallback = Runnable {
            if (!callbackHandled && !didReceiveRewardVerify) {
                finishRewardedVideoFailure("closed")
            }
        }
        pendingCloseFallback = fallback
        mainHandler.postDelayed(fallback, 3_500L)
    }

    /**
     * The first call wins and later ones return at once; the stored fields are cleared before the
     * answer is posted, so Dart can start a new request as soon as it gets the reply.
     */
    private fun finishRewardedVideo(value: Map<String, Any?>) {
        if (callbackHandled) {
            return
        }
        callbackHandled = true
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        pendingCloseFallback = null
        runCatching { rewardedAd?.dispose() }
        rewardedAd = null
        val result = pendingRewardResult
        pendingRewardResult = null
        pendingRewardRequestId = null
        pendingRewardPlacement = null
        // The answer is posted to the main looper, so it arrives after this method returns, even
        // when called on the UI thread.
        result?.let { completeOnMain(it, value) }
    }

    private fun finishRewardedVideoFailure(
        reason: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        finishRewardedVideo(
            failurePayload(
                reason = reason,
                errorCode = errorCode,
                errorMessage = errorMessage,
            ),
        )
    }

    private fun failurePayload(
        reason: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ): Map<String, Any?> {
        // Failure maps report network "taptap" while success receipts report "dirichlet"; null
        // error fields are still present as keys.
        return linkedMapOf(
            "status" to reason,
            "network" to "taptap",
            "errorCode" to errorCode,
            "errorMessage" to errorMessage,
        )
    }

    private fun completeOnMain(result: MethodChannel.Result, value: Any?) {
        mainHandler.post {
            result.success(value)
        }
    }

    // HMAC-SHA256 of the payload, keyed by a hash derived from the per-device secret and the scope.
    private fun digestFor(scope: String, canonicalPayload: String): String {
        // With scope "ad_receipt" the key material is SHA-256 of secret,
        // "::integrity::ad_receipt::big_money::" and the reversed secret, so each scope gets its
        // own key on the same device; the 32-byte MAC encodes to 44 characters with one "=".
        val secret = loadOrCreateDeviceSecret()
        val material = sha256(
            secret.toByteArray(Charsets.UTF_8) +
                "::integrity::$scope::big_money::".toByteArray(Charsets.UTF_8) +
                secret.reversed().toByteArray(Charsets.UTF_8),
        )
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(material, "HmacSHA256"))
        return base64UrlEncode(mac.doFinal(canonicalPayload.toByteArray(Charsets.UTF_8)))
    }

    private fun sha256(input: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(input)
    }

    private fun loadOrCreateDeviceSecret(): String {
        // A missing or blank stored value creates a new secret; if preferences are cleared,
        // earlier signatures can no longer be reproduced on this device.
        val existing = preferences.getString(deviceSecretKey, null)?.trim().orEmpty()
        if (existing.isNotEmpty()) {
            return existing
        }

        // The 32 random bytes are stored as a 44-character Base64 string, and that string, not the
        // raw bytes, is what digestFor uses.
        val seed = ByteArray(32)
        SecureRandom().nextBytes(seed)
        val encoded = Base64.encodeToString(seed, Base64.NO_WRAP)
        preferences.edit().putString(deviceSecretKey, encoded).apply()
        return encoded
    }

    /**
     * Map keys are turned into strings, null or blank keys are dropped, the rest are sorted by
     * String order, and values are encoded recursively; numbers use toString, so 1 gives 1, and
     * unknown types are quoted as their toString.
     */
    private fun canonicalJson(value: Any?): String {
        return when (value) {
            null -> "null"
            is String -> JSONObject.quote(value)
            is Number, is Boolean -> value.toString()
            is Map<*, *> -> {
                value.keys
                    .mapNotNull { it?.toString() }
                    .filter { it.isNotBlank() }
                    .sorted()
                    .joinToString(prefix = "{", postfix = "}", separator = ",") { key ->
                        "${JSONObject.quote(key)}:${canonicalJson(value[key])}"
                    }
            }
            is List<*> -> value.joinToString(prefix = "[", postfix = "]", separator = ",") { canonicalJson(it) }
            is Array<*> -> value.joinToString(prefix = "[", postfix = "]", separator = ",") { canonicalJson(it) }
            is JSONObject -> canonicalJson(jsonObjectToMap(value))
            is JSONArray -> {
                // Elements are copied with opt and encoded through the List case, so a JSONArray
                // and an equal List produce the same text.
                val list = buildList {
                    for (index in 0 until value.length()) {
                        add(value.opt(index))
                    }
                }
                canonicalJson(list)
            }
            else -> JSONObject.quote(value.toString())
        }
    }

    private fun jsonObjectToMap(json: JSONObject): Map<String, Any?> {
        // Insertion order does not matter here because canonicalJson sorts the keys.
        val output = linkedMapOf<String, Any?>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            output[key] = json.opt(key)
        }
        return output
    }

    private fun base64UrlEncode(bytes: ByteArray): String {
        // URL_SAFE swaps "+" and "/" for "-" and "_"; "=" padding is kept.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    private companion object {
        const val channelName = "big_money/dirichlet_ads"
        const val securityPrefsName = "big_money_security_state"
        /**
         * Renaming this key would orphan the stored secret and create a new one, changing every
         * future signature.
         */
        const val deviceSecretKey = "device_secret_v1"
        const val logTag = "BigMoneyDirichlet"
        /**
         * Written as "v" in both the signed payload and the returned receipt.
         */
        const val receiptVersion = 1

        const val rewardName = "奖励"
        const val rewardUserId = "big_money_flutter"
    }
}
