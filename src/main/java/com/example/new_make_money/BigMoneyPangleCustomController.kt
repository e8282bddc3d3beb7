/*
 * Answers the Pangle SDK's device-data queries with fixed values. Every permission check returns
 * false, the OAID is an empty string, and the Android ID, IMEI and MAC address are null. The
 * privacy config is an empty map. A consent flag can be stored through updateConsent.
 */
package com.example.new_make_money

import com.bytedance.sdk.openadsdk.TTCustomController

internal class BigMoneyPangleCustomController : TTCustomController() {
    private var hasPrivacyConsent: Boolean = false

    fun updateConsent(agreed: Boolean) {
        hasPrivacyConsent = agreed
    }

    override fun isCanUsePhoneState(): Boolean = false

    override fun isCanUseWriteExternal(): Boolean = false

    override fun getDevOaid(): String = ""

    override fun getAndroidId(): String? = null

    override fun alist(): Boolean = false

    override fun getDevImei(): String? = null

    override fun getMacAddress(): String? = null

    override fun isCanUseWifiState(): Boolean = false

    override fun isCanUseLocation(): Boolean = false

    override fun isCanUseAndroidId(): Boolean = false

    override fun isCanUseMessage(): Boolean = false

    override fun isCanUsePermissionRecordAudio(): Boolean = false

    /**
     * Returns a new empty mutable map on each call.
     */
    override fun userPrivacyConfig(): MutableMap<String, Any> = mutableMapOf()
}
