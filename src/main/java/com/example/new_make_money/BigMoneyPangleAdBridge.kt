/*
 * Connects a Flutter method channel to the Pangle ad SDK, serving rewarded videos on request and
 * banner ads through a registered platform view factory. Channel calls enter through handle; a
 * rewarded request records a single pending Flutter result, waits for ensureSdkReady (which starts
 * the SDK at most once and queues callers meanwhile), then loads, caches and shows the ad. Every
 * rewarded outcome (success receipt, failure map, null, timeout or close fallback) goes through
 * finishRewardedVideo, which answers the stored result only once and clears the shared per-request
 * state and timers. SDK callbacks and replies are posted to a main-looper handler. Consent must be
 * granted through setPrivacyConsent before any ad can load.
 */
package com.example.new_make_money

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Constructing the bridge registers the channel handler and the banner view factory, so no
 * separate setup call is needed before Flutter can use either.
 */
class BigMoneyPangleAdBridge(
    private val activity: Activity,
    messenger: BinaryMessenger,
    flutterEngine: FlutterEngine,
) {
    /**
     * SDK start callbacks, load timeouts, the close fallback and channel replies are all posted
     * here, so the shared fields below are changed on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val channel = MethodChannel(messenger, channelName)
    /**
     * The same instance is handed to TTAdConfig in startSdkIfNeeded and receives every later
     * consent update from setPrivacyConsent.
     */
    private val privacyController = BigMoneyPangleCustomController()
    /**
     * Created once the SDK reports ready, then reused by both rewarded and banner loads; the load
     * paths recreate it if it is still null.
     */
    private var adNative: TTAdNative? = null

    /**
     * Stays false until Flutter sends agreed == true; while false, every ad entry point returns
     * null or fails at once without touching the SDK.
     */
    private var privacyAgreed = false
    private var debugForceLoadFailure: Boolean = false
    private var sdkReady: Boolean = false
    /**
     * Set while TTAdSdk.start is in flight so a second caller only queues its actions; cleared on
     * success, failure or exception so a later request can retry a failed start.
     */
    private var sdkStartRequested: Boolean = false

    private var rewardedAd: TTRewardVideoAd? = null
    /**
     * Non-null means a rewarded request is in progress; showRewardedVideo answers any concurrent
     * call with null while this is set.
     */
    private var pendingRewardResult: MethodChannel.Result? = null
    private var pendingRewardRequestId: String? = null
    private var pendingRewardPlacement: String? = null
    /**
     * Set by the first finishRewardedVideo call; later outcome callbacks for the same request then
     * do nothing until resetRewardState clears it.
     */
    private var callbackHandled: Boolean = false
    /**
     * Guards against showing twice, since both cached callbacks may fire, and makes the load
     * timeout a no-op once the ad is on screen.
     */
    private var hasShownAd: Boolean = false
    private var pendingLoadTimeout: Runnable? = null
    private var pendingCloseFallback: Runnable? = null
    /**
     * Paired queues filled by ensureSdkReady; either dispatch clears both, so each queued caller
     * gets either its ready action or its failure action, not both.
     */
    private val pendingSdkReadyActions = mutableListOf<() -> Unit>()
    private val pendingSdkFailureActions = mutableListOf<(String?) -> Unit>()

    init {
        channel.setMethodCallHandler { call, result -> handle(call, result) }
        // The factory receives this bridge, giving banner views access to loadBannerAd and the
        // consent flag.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            bannerViewType,
            BigMoneyPangleBannerFactory(activity, messenger, this),
        )
    }

    fun isPrivacyAgreed(): Boolean = privacyAgreed

    /**
     * Yields one of three outcomes: immediate failure with "privacy_consent_missing", a
     * synchronous onReady when the SDK is already up, or queued callbacks resolved when
     * startSdkIfNeeded finishes.
     */
    private fun ensureSdkReady(onReady: () -> Unit, onFailure: (String?) -> Unit) {
        if (!privacyAgreed) {
            Log.w(logTag, "Pangle sdk init skipped because privacy consent is missing")
            onFailure("privacy_consent_missing")
            return
        }
        // Also asks the SDK directly, so an SDK started outside this bridge is accepted without a
        // second init.
        if (sdkReady || TTAdSdk.isSdkReady()) {
            sdkReady = true
            if (adNative == null) {
                adNative = TTAdSdk.getAdManager().createAdNative(activity)
            }
            onReady()
            return
        }

        // The callbacks are queued before the start call, because the catch path in
        // startSdkIfNeeded dispatches failures synchronously and must find them already in the
        // lists.
        pendingSdkReadyActions.add(onReady)
        pendingSdkFailureActions.add(onFailure)
        startSdkIfNeeded()
    }

    private fun startSdkIfNeeded() {
        if (sdkReady || TTAdSdk.isSdkReady()) {
            sdkReady = true
            if (adNative == null) {
                adNative = TTAdSdk.getAdManager().createAdNative(activity)
            }
            dispatchSdkReady()
            return
        }
        // A start is already running; the callbacks just queued will be run by that start's
        // success or fail handler.
        if (sdkStartRequested) {
            return
        }
        sdkStartRequested = true
        // Uses the manifest label, or the fixed fallback text when the label is null or blank.
        val appName =
            activity.applicationInfo.loadLabel(activity.packageManager)?.toString()?.takeIf { it.isNotBlank() }
                ?: "从零开始的首富"
        // SDK debug mode follows the app's debuggable flag, so release builds start the SDK with
        // debug off.
        val debug = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val config =
            TTAdConfig.Builder()
                .appId(pangleAppId)
                .appName(appName)
                .allowShowNotify(false)
                .supportMultiProcess(false)
                .debug(debug)
                .customController(privacyController)
                .build()

        try {
            TTAdSdk.init(activity, config)
            TTAdSdk.start(
                object : TTAdSdk.Callback {
                    override fun success() {
                        // Posting moves the flag changes, adNative creation and queued actions
                        // onto the main looper, whatever thread the SDK calls back on.
                        mainHandler.post {
                            sdkStartRequested = false
                            sdkReady = true
                            adNative = TTAdSdk.getAdManager().createAdNative(activity)
                            Log.d(logTag, "Pangle sdk init success")
                            dispatchSdkReady()
                        }
                    }

                    override fun fail(code: Int, msg: String?) {
                        mainHandler.post {
                            sdkStartRequested = false
                            sdkReady = false
                            Log.w(logTag, "Pangle sdk init fail code=$code message=$msg")
                            dispatchSdkFailure("code=$code message=$msg")
                        }
                    }
                },
            )
        } catch (t: Throwable) {
            // A synchronous throw from init or start resets both flags and runs the queued failure
            // actions immediately on the calling thread.
            sdkStartRequested = false
            sdkReady = false
            Log.e(logTag, "Pangle sdk init exception", t)
            dispatchSdkFailure(t.message)
        }
    }

    private fun dispatchSdkReady() {
        // A snapshot is taken before clearing, so an action that queues new work during the loop
        // neither changes the list being iterated nor runs twice.
        val actions = pendingSdkReadyActions.toList()
        pendingSdkReadyActions.clear()
        pendingSdkFailureActions.clear()
        actions.forEach { it.invoke() }
    }

    private fun dispatchSdkFailure(message: String?) {
        val actions = pendingSdkFailureActions.toList()
        pendingSdkReadyActions.clear()
        pendingSdkFailureActions.clear()
        actions.forEach { it.invoke(message) }
    }

    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setPrivacyConsent" -> {
                // Only a Boolean true counts as consent; a missing map, a missing key or the
                // string "true" all store false, and sending false revokes consent for later
                // loads.
                privacyAgreed = (call.arguments as? Map<*, *>)?.get("agreed") == true
                privacyController.updateConsent(privacyAgreed)
                result.success(null)
            }
            "setDebugForceLoadFailure" -> {
                debugForceLoadFailure =
                    (call.arguments as? Map<*, *>)?.get("enabled") == true
                Log.d(logTag, "Pangle debug force load failure set=$debugForceLoadFailure")
                // The stored value is echoed back, so Flutter can confirm what the bridge now
                // uses.
                result.success(debugForceLoadFailure)
            }
            "getDebugForceLoadFailure" -> {
                result.success(debugForceLoadFailure)
            }
            "showRewardedVideo" -> {
                // A missing or non-map argument becomes an empty map, which then fails the
                // requestId check and yields null.
                showRewardedVideo(call.arguments as? Map<*, *> ?: emptyMap<String, Any>(), result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Answers the Flutter call with null when consent is missing, an id is blank or a request is
     * already pending; otherwise the answer is a receipt map, a failure map or null from
     * finishRewardedVideo.
     */
    private fun showRewardedVideo(arguments: Map<*, *>, result: MethodChannel.Result) {
        if (!privacyAgreed) {
            result.success(null)
            return
        }

        val requestId = arguments["requestId"]?.toString()?.trim().orEmpty()
        val placement = arguments["placement"]?.toString()?.trim().orEmpty()
        // A missing or blank codeId after trimming falls back to rewardCodeId.
        val codeId = arguments["codeId"]?.toString()?.trim().orEmpty().ifEmpty { rewardCodeId }
        if (requestId.isEmpty() || placement.isEmpty()) {
            result.success(null)
            return
        }

        // Only one rewarded request runs at a time; the later call gets null at once and the first
        // one continues.
        if (pendingRewardResult != null) {
            result.success(null)
            return
        }

        pendingRewardResult = result
        pendingRewardRequestId = requestId
        pendingRewardPlacement = placement
        // Called after the new pending fields are stored; it clears flags and timers left from the
        // previous request but leaves those fields in place.
        resetRewardState()

        ensureSdkReady(
            onReady = {
                loadRewardedVideo(requestId, placement, codeId)
            },
            onFailure = { message ->
                Log.w(
                    logTag,
                    "Pangle sdk not ready for reward requestId=$requestId placement=$placement message=$message",
                )
                finishRewardedVideoFailure("sdk_not_ready")
            },
        )
    }

    private fun loadRewardedVideo(requestId: String, placement: String, codeId: String) {
        // With the debug flag on, the request fails as "load_failed" before any SDK call, e.g. to
        // test Flutter's failure handling.
        if (debugForceLoadFailure) {
            Log.w(
                logTag,
                "Pangle reward forced load fail for debug requestId=$requestId placement=$placement",
            )
            finishRewardedVideoFailure("load_failed")
            return
        }

        val nativeAd = adNative ?: TTAdSdk.getAdManager().createAdNative(activity).also { adNative = it }
        // Serialized as a string such as {"requestId":"r1","placement":"home"} and handed to the
        // SDK through the slot's media extra.
        val mediaExtra = JSONObject()
            .put("requestId", requestId)
            .put("placement", placement)
            .toString()
        val adSlot =
            AdSlot.Builder()
                .setCodeId(codeId)
                .setRewardName("奖励")
                .setRewardAmount(1)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .setUserID("big_money_flutter")
                .setMediaExtra(mediaExtra)
                .build()

        // Callbacks of a load whose request has already finished are ignored.
        val loadResult = pendingRewardResult
        try {
            // Scheduled before the load call, so a load that never calls back still ends as
            // "load_failed" after rewardLoadTimeoutMs (8000 ms).
            scheduleRewardLoadTimeout(requestId, placement)
            nativeAd.loadRewardVideoAd(
                adSlot,
                object : TTAdNative.RewardVideoAdListener {
                    override fun onError(code: Int, message: String?) {
                        if (pendingRewardResult !== loadResult) return
                        cancelRewardLoadTimeout()
                        Log.w(
                            logTag,
                            "Pangle reward load fail requestId=$requestId placement=$placement code=$code message=$message",
                        )
                        finishRewardedVideoFailure("load_failed", code, message)
                    }

                    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                        // Keeps and binds the ad but does not show it; showing waits for a cached
                        // callback, and the timeout keeps running until then.
                        if (callbackHandled || pendingRewardResult !== loadResult) return
                        if (ad == null) {
                            cancelRewardLoadTimeout()
                            finishRewardedVideoFailure("load_failed")
                            return
                        }
                        rewardedAd = ad
                        bindRewardListener(ad)
                    }

                    override fun onRewardVideoCached() {
                        // This variant has no ad argument, so it shows the ad stored by
                        // onRewardVideoAdLoad; showRewardedAdIfNeeded ignores a null ad.
                        if (pendingRewardResult !== loadResult) return
                        cancelRewardLoadTimeout()
                        showRewardedAdIfNeeded(rewardedAd)
                    }

                    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                        if (pendingRewardResult !== loadResult) return
                        cancelRewardLoadTimeout()
                        if (callbackHandled) return
                        // A non-null ad here replaces the one from onRewardVideoAdLoad and is
                        // bound again; hasShownAd keeps the two cached variants from showing it
                        // twice.
                        if (ad != null) {
                            rewardedAd = ad
                            bindRewardListener(ad)
                        }
                        showRewardedAdIfNeeded(rewardedAd)
                    }
                },
            )
        } catch (t: Throwable) {
            // A throw from the load call itself cancels the timeout and fails the request as
            // "load_failed".
            cancelRewardLoadTimeout()
            Log.e(logTag, "Pangle reward load exception", t)
            finishRewardedVideoFailure("load_failed")
        }
    }

    /**
     * The listener reads the pending request fields when each callback fires, so once
     * finishRewardedVideo has cleared them, logs and the receipt see empty ids.
     */
    private fun bindRewardListener(ad: TTRewardVideoAd) {
        ad.setRewardAdInteractionListener(
            object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onAdShow() {
                    val requestId = pendingRewardRequestId.orEmpty()
                    val placement = pendingRewardPlacement.orEmpty()
                    Log.d(logTag, "Pangle reward show requestId=$requestId placement=$placement")
                }

                override fun onAdVideoBarClick() = Unit

                override fun onAdClose() {
                    if (!callbackHandled) {
                        // A close without an outcome yet waits 1000 ms for a late reward callback;
                        // if onRewardArrived lands in that window it wins, because
                        // finishRewardedVideo cancels the fallback.
                        scheduleCloseFallback()
                    }
                }

                override fun onVideoComplete() = Unit

                override fun onVideoError() {
                    finishRewardedVideoFailure("video_error")
                }

                override fun onRewardVerify(
                    rewardVerify: Boolean,
                    rewardAmount: Int,
                    rewardName: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    // A passing verification does nothing here; only onRewardArrived produces the
                    // success receipt.
                    if (!rewardVerify) {
                        val requestId = pendingRewardRequestId.orEmpty()
                        val placement = pendingRewardPlacement.orEmpty()
                        Log.w(
                            logTag,
                            "Pangle reward verify fail requestId=$requestId placement=$placement code=$errorCode message=$errorMsg",
                        )
                        finishRewardedVideoFailure("verify_failed")
                    }
                }

                override fun onSkippedVideo() = Unit

                override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                    // An invalid reward answers Flutter with null rather than a failure map.
                    if (!isRewardValid) {
                        finishRewardedVideo(null)
                        return
                    }

                    val requestId = pendingRewardRequestId?.trim().orEmpty()
                    val placement = pendingRewardPlacement?.trim().orEmpty()
                    // Empty ids mean the request has already finished, so this null answer is
                    // dropped by the callbackHandled check in finishRewardedVideo.
                    if (requestId.isEmpty() || placement.isEmpty()) {
                        finishRewardedVideo(null)
                        return
                    }

                    val verifiedAtMs = System.currentTimeMillis()
                    // Only these four keys are signed. Because canonicalJson sorts the keys, the
                    // signed text looks like
                    // {"placement":"home","requestId":"r1","v":1,"verifiedAtMs":123}.
                    val payload =
                        linkedMapOf<String, Any>(
                            "v" to receiptVersion,
                            "requestId" to requestId,
                            "placement" to placement,
                            "verifiedAtMs" to verifiedAtMs,
                        )
                    val signature = digestFor("ad_receipt", canonicalJson(payload))
                    // The reply repeats the signed fields and adds the signature plus rewardType
                    // and network, which are outside the signed payload.
                    finishRewardedVideo(
                        linkedMapOf(
                            "v" to receiptVersion,
                            "requestId" to requestId,
                            "placement" to placement,
                            "verifiedAtMs" to verifiedAtMs,
                            "signature" to signature,
                            "rewardType" to rewardType,
                            "network" to "pangle",
                        ),
                    )
                }
            },
        )
    }

    private fun showRewardedAdIfNeeded(ad: TTRewardVideoAd?) {
        if (callbackHandled || hasShownAd || ad == null) {
            return
        }
        // Set before the show call, so a throwing show still blocks a second attempt from the
        // other cached callback; the throw ends the request as "show_failed".
        hasShownAd = true
        try {
            ad.showRewardVideoAd(activity)
        } catch (t: Throwable) {
            Log.e(logTag, "Pangle reward show failed", t)
            finishRewardedVideoFailure("show_failed")
        }
    }

    /**
     * Runs before each new rewarded load: it clears the outcome and show flags and the stored ad,
     * and removes timers still posted from the previous request.
     */
    private fun resetRewardState() {
        callbackHandled = false
        hasShownAd = false
        rewardedAd = null
        pendingLoadTimeout?.let { mainHandler.removeCallbacks(it) }
        pendingLoadTimeout = null
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        pendingCloseFallback = null
    }

    private fun scheduleRewardLoadTimeout(requestId: String, placement: String) {
        // Replaces any earlier timeout so only one is ever posted; the captured ids exist only for
        // the log line.
        pendingLoadTimeout?.let { mainHandler.removeCallbacks(it) }
        val timeoutTask =
            Runnable {
                // A timeout that fires after the ad was shown or the request finished is ignored,
                // so a long ad is never cut short by the load limit.
                if (callbackHandled || hasShownAd) {
                    return@Runnable
                }
                Log.w(
                    logTag,
                    "Pangle reward load timeout requestId=$requestId placement=$placement timeoutMs=$rewardLoadTimeoutMs",
                )
                finishRewardedVideoFailure("load_failed")
            }
        pendingLoadTimeout = timeoutTask
        mainHandler.postDelayed(timeoutTask, rewardLoadTimeoutMs)
    }

    private fun cancelRewardLoadTimeout() {
        pendingLoadTimeout?.let { mainHandler.removeCallbacks(it) }
        pendingLoadTimeout = null
    }

    // Reports "closed" if no reward callback arrives shortly after the ad is closed.
    private fun scheduleCloseFallback() {
        // Repeated onAdClose calls leave only the newest fallback posted.
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        val closeFallback =
            Runnable {
                finishRewardedVideoFailure("closed")
            }
        pendingCloseFallback = closeFallback
        mainHandler.postDelayed(closeFallback, 1000)
    }

    /**
     * The failure map always has four keys, e.g.
     * {"status":"load_failed","network":"pangle","errorCode":null,"errorMessage":null}; the code
     * and message are filled only from the SDK's onError.
     */
    private fun finishRewardedVideoFailure(reason: String, errorCode: Int? = null, errorMessage: String? = null) {
        finishRewardedVideo(
            linkedMapOf(
                "status" to reason,
                "network" to "pangle",
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
            ),
        )
    }

    /**
     * Single exit for every rewarded outcome: the first call cancels both timers, drops the ad,
     * clears the pending fields and posts the reply; later calls return at once.
     */
    private fun finishRewardedVideo(value: Map<String, Any?>?) {
        if (callbackHandled) {
            return
        }
        callbackHandled = true
        pendingLoadTimeout?.let { mainHandler.removeCallbacks(it) }
        pendingLoadTimeout = null
        pendingCloseFallback?.let { mainHandler.removeCallbacks(it) }
        pendingCloseFallback = null
        rewardedAd = null

        val result = pendingRewardResult
        pendingRewardResult = null
        pendingRewardRequestId = null
        pendingRewardPlacement = null
        if (result != null) {
            completeOnMain(result, value)
        }
    }

    /**
     * Entry point for banner loading; exactly one of onLoaded or onFailed ends each path through
     * ensureSdkReady and the two load methods.
     */
    fun loadBannerAd(
        context: Context,
        codeId: String,
        widthDp: Float,
        heightDp: Float,
        onLoaded: (TTNativeExpressAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        if (!privacyAgreed) {
            onFailed()
            return
        }

        ensureSdkReady(
            onReady = {
                loadBannerInternal(codeId, widthDp, heightDp, onLoaded, onFailed)
            },
            onFailure = { message ->
                Log.w(logTag, "Pangle banner sdk not ready message=$message")
                onFailed()
            },
        )
    }

    private fun loadBannerInternal(
        codeId: String,
        widthDp: Float,
        heightDp: Float,
        onLoaded: (TTNativeExpressAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        // Posting means the load starts on a later main-loop turn, even when ensureSdkReady ran
        // onReady synchronously.
        mainHandler.post {
            try {
                val nativeAd = adNative ?: TTAdSdk.getAdManager().createAdNative(activity).also { adNative = it }
                // Uses ifBlank, so whitespace-only ids also fall back to bannerCodeId.
                val slotCodeId = codeId.ifBlank { bannerCodeId }
                loadBannerExpress(nativeAd, slotCodeId, widthDp, heightDp, onLoaded, onFailed)
            } catch (t: Throwable) {
                Log.e(logTag, "Pangle banner exception", t)
                onFailed()
            }
        }
    }

    private fun loadBannerExpress(
        nativeAd: TTAdNative,
        codeId: String,
        widthDp: Float,
        heightDp: Float,
        onLoaded: (TTNativeExpressAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        // The express view size keeps fractional dp, while the image size is truncated, e.g. 320.5
        // x 50.9 becomes 320 x 50.
        val adSlot =
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(widthDp.toInt(), heightDp.toInt())
                .build()

        nativeAd.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.w(logTag, "Pangle banner load fail code=$code message=$message")
                    // 40029: retry the slot as a native-express ad
                    if (code == 40029) {
                        loadBannerNativeExpress(nativeAd, codeId, widthDp, heightDp, onLoaded, onFailed)
                    } else {
                        onFailed()
                    }
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // Only the first ad in the list is used; an empty or null list counts as a
                    // failure.
                    val ad = ads?.firstOrNull()
                    if (ad == null) {
                        onFailed()
                    } else {
                        onLoaded(ad)
                    }
                }
            },
        )
    }

    private fun loadBannerNativeExpress(
        nativeAd: TTAdNative,
        codeId: String,
        widthDp: Float,
        heightDp: Float,
        onLoaded: (TTNativeExpressAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        val adSlot =
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(widthDp.toInt(), heightDp.toInt())
                .build()

        // Same slot, loaded through the native-express call; a failure here ends the chain with
        // onFailed and no further retry.
        nativeAd.loadNativeExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.w(logTag, "Pangle native-express banner fallback fail code=$code message=$message")
                    onFailed()
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    val ad = ads?.firstOrNull()
                    if (ad == null) {
                        onFailed()
                    } else {
                        Log.d(logTag, "Pangle native-express banner fallback success")
                        onLoaded(ad)
                    }
                }
            },
        )
    }

    /**
     * Replies are posted to the main handler, whatever thread finishRewardedVideo ran on.
     */
    private fun completeOnMain(result: MethodChannel.Result, value: Any?) {
        mainHandler.post { result.success(value) }
    }

    // HMAC-SHA256 keyed with SHA-256(seed + scoped salt + reversed seed).
    private fun digestFor(scope: String, canonicalPayload: String): String {
        val seed = defaultSeed.toByteArray(StandardCharsets.UTF_8)
        val salt = ("::integrity::$scope::big_money::").toByteArray(StandardCharsets.UTF_8)
        // The scope text goes into the salt, so each scope gets its own key; for "ad_receipt" the
        // salt is "::integrity::ad_receipt::big_money::".
        val material = seed + salt + seed.reversedArray()
        val signingKey = MessageDigest.getInstance("SHA-256").digest(material)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(signingKey, "HmacSHA256"))
        // The MAC covers the UTF-8 bytes of the canonical string, so any change in key order or
        // spacing would change the signature; canonicalJson fixes both.
        val signatureBytes = mac.doFinal(canonicalPayload.toByteArray(StandardCharsets.UTF_8))
        // The 32-byte MAC encodes to 44 characters, padding included.
        return base64UrlEncode(signatureBytes)
    }

    /**
     * Serializes without whitespace. Map keys are sorted, and null or blank keys are dropped.
     * Numbers and booleans use toString, so 1 and 1L both become 1. Unlisted types are written as
     * quoted strings.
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
            is JSONArray -> canonicalJson((0 until value.length()).map { value.opt(it) })
            else -> JSONObject.quote(value.toString())
        }
    }

    /**
     * Key order is kept here only for completeness, since canonicalJson sorts the keys again.
     */
    private fun jsonObjectToMap(json: JSONObject): Map<String, Any?> {
        val result = linkedMapOf<String, Any?>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            result[key] = json.opt(key)
        }
        return result
    }

    private fun base64UrlEncode(bytes: ByteArray): String {
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line.
        return Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_WRAP,
        )
    }

    private companion object {
        /**
         * The channel and view type strings must match those used on the Flutter side to reach
         * this bridge.
         */
        const val channelName = "big_money/pangle_ads"
        const val bannerViewType = "big_money/banner_ad_view"
        const val pangleAppId = "YOUR_PANGLE_APP_ID"
        const val bannerCodeId = "YOUR_BANNER_CODE_ID"
        const val rewardCodeId = "YOUR_REWARD_CODE_ID"
        const val receiptVersion = 1
        const val rewardLoadTimeoutMs = 8000L
        const val defaultSeed = "YOUR_RECEIPT_SEED"
        const val logTag = "BigMoneyPangle"
    }
}
