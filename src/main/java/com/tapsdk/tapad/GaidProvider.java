/*
 * Serves the identifier held in OaidCache, as an empty string until one is stored, and on request
 * fetches it through GmsImpl with an OaidCallback bound to this provider.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.GmsImpl;

public final class GaidProvider implements OaidProvider {
    @Override
    public final String getName() {
        return "GAID";
    }

    @Override
    public final String getOaid() {
        String oaid = OaidCache.cachedOaid;
        return oaid != null ? oaid : "";
    }

    @Override
    public final void requestOaid(Context context) {
        if (!TextUtils.isEmpty(getOaid())) {
            return;
        }
        IOAID ioaid = new GmsImpl(context);
        try {
            // doGet runs whenever supported() returns without throwing; any exception is swallowed
            // and the cache is left as it was.
            ioaid.supported();
            ioaid.doGet(new OaidCallback(this, context));
        } catch (Exception e) {
            // Silently fail
        }
    }
}
