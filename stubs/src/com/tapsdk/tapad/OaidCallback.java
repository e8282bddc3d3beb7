// Stand-in for the TapAd SDK's OaidCallback: keeps the id a reader got where GaidProvider reads it.
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCallback implements IGetter {
    public OaidCallback(OaidProvider provider, Context context) {
    }

    @Override
    public void onOAIDGetComplete(String oaid) {
        OaidCache.cachedOaid = IdSanitizer.sanitize(oaid);
    }

    @Override
    public void onOAIDGetError(Exception exception) {
        TapADLogger.e("OaidCallback: " + exception.getMessage());
    }
}
