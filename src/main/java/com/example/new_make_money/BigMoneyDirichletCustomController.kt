/*
 * Answers the TapAd SDK's device-data queries: Android ID and Wi-Fi state follow a consent flag
 * set through updateConsent, while phone state, external writes, location and alist are always
 * refused. The OAID answer also depends on that flag.
 */
package com.example.new_make_money

import com.tapsdk.tapad.TapAdCustomController

internal class BigMoneyDirichletCustomController : TapAdCustomController() {
    private var hasPrivacyConsent = false

    fun updateConsent(agreed: Boolean) {
        hasPrivacyConsent = agreed
    }

    override fun isCanUsePhoneState(): Boolean = false

    override fun isCanUseWriteExternal(): Boolean = false

    override fun isCanUseAndroidId(): Boolean = hasPrivacyConsent

    override fun alist(): Boolean = false

    override fun isCanUseWifiState(): Boolean = hasPrivacyConsent

    override fun isCanUseLocation(): Boolean = false

    /**
     * Returns null when consent is given and an empty string when it is not.
     */
    override fun getDevOaid(): String? = if (hasPrivacyConsent) null else ""
}
