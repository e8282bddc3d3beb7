/*
 * Holds one process-wide consent flag that allowsAndroidIdAccess returns. It is volatile, so a
 * write on one thread is seen by reads on others.
 */
package com.example.new_make_money

object BigMoneyPrivacyConsentGate {
    @Volatile
    private var hasConsent: Boolean = false

    fun update(agreed: Boolean) {
        hasConsent = agreed
    }

    fun allowsAndroidIdAccess(): Boolean = hasConsent
}
