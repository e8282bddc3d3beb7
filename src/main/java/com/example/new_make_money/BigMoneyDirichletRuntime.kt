/*
 * Sets up the TapAd SDK for the app. Consent set through setPrivacyConsent is copied into one
 * shared custom controller, and ensureInitialized will not initialize the SDK until consent is
 * given. Once an init succeeds, later calls return true without initializing again. A failed
 * attempt leaves the flag unset, so a later call retries. prepareManager and createAdNative both
 * go through ensureInitialized, so callers get false or null rather than an exception when consent
 * is missing or setup fails.
 */
package com.example.new_make_money

import android.content.Context
import android.util.Log

import com.tapsdk.tapad.TapAdConfig
import com.tapsdk.tapad.TapAdManager
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapAdSdk

object BigMoneyDirichletRuntime {
    private const val logTag = "BigMoneyDirichlet"
    /**
     * Every config that buildConfig makes gets this one instance, so setPrivacyConsent changes
     * what that same object reports.
     */
    private val privacyController = BigMoneyDirichletCustomController()
    private var hasPrivacyConsent = false
    @Volatile
    private var sdkInitialized = false

    const val mediaId = 0L
    const val mediaKey = "YOUR_TAPAD_MEDIA_KEY"
    const val rewardSpaceId = 1055074L

    fun buildConfig(context: Context): TapAdConfig {
        val applicationInfo = context.applicationInfo
        // Uses the fixed fallback name when the app label is null or blank.
        val mediaName = applicationInfo.loadLabel(context.packageManager)?.toString()?.ifBlank { "从零开始的首富" } ?: "从零开始的首富"
        // Debug mode is enabled only when the app is debuggable, as read from FLAG_DEBUGGABLE.
        val isDebug = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return TapAdConfig.Builder()
            .withMediaId(mediaId)
            .withMediaName(mediaName)
            .withMediaKey(mediaKey)
            .enableDebug(isDebug)
            .shakeEnabled(true)
            .withCustomController(privacyController)
            .build()
    }

    fun setPrivacyConsent(agreed: Boolean) {
        // This flag gates initialization and the controller's flag answers the SDK's queries, so
        // both are changed together.
        hasPrivacyConsent = agreed
        privacyController.updateConsent(agreed)
        Log.d(logTag, "Dirichlet privacy consent updated: agreed=$agreed")
    }

    fun hasPrivacyConsent(): Boolean = hasPrivacyConsent

    @Synchronized
    fun ensureInitialized(context: Context): Boolean {
        // Consent is checked before the initialized flag, so after consent is withdrawn this
        // returns false even if init already succeeded.
        if (!hasPrivacyConsent) {
            Log.d(logTag, "Dirichlet sdk init skipped because privacy consent is missing")
            return false
        }
        if (sdkInitialized) {
            return true
        }
        return try {
            val appContext = context.applicationContext
            TapAdSdk.init(appContext, buildConfig(appContext))
            sdkInitialized = true
            Log.d(logTag, "Dirichlet sdk init success")
            true
        } catch (error: Throwable) {
            Log.e(logTag, "Dirichlet sdk init failed", error)
            false
        }
    }

    fun prepareManager(context: Context): Boolean {
        return ensureInitialized(context)
    }

    fun createAdNative(context: Context): TapAdNative? {
        if (!ensureInitialized(context)) {
            return null
        }
        return try {
            // Receives the caller's context as given, not the application context used for init.
            TapAdManager.get().createAdNative(context)
        } catch (error: Throwable) {
            Log.e(logTag, "Dirichlet createAdNative failed", error)
            null
        }
    }
}
