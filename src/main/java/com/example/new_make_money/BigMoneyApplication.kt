/*
 * Clears privacy consent in both the consent gate and the Dirichlet runtime as soon as the
 * application process is created.
 */
package com.example.new_make_money

import android.app.Application

class BigMoneyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BigMoneyPrivacyConsentGate.update(false)
        BigMoneyDirichletRuntime.setPrivacyConsent(false)
    }
}
