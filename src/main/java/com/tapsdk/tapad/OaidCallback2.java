package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCallback2 implements IGetter {
    public final OaidLoader listener;
    public final OaidCache store;

    public OaidCallback2(OaidLoader loader, OaidCache cache) {
        this.listener = loader;
        this.store = cache;
    }

    @Override
    public final void onOAIDGetComplete(String oaid) {
        String b = IdSanitizer.sanitize(oaid);
        // An id that is empty after sanitizing is ignored, so any previously cached value stays.
        if (!TextUtils.isEmpty(b)) {
            this.store.getClass();
            String b2 = IdSanitizer.sanitize(b);
            // This is a static field, so all OaidCache instances share the cached id.
            OaidCache.oaid = b2;
            if (TextUtils.isEmpty(b2)) {
                if (!TextUtils.isEmpty(b)) {
                    this.store.storage.put("td_c7a1", "");
                }
            } else {
                this.store.storage.put("td_c7a1", OaidCache.oaid);
            }
        }
        this.listener.getClass();
    }

    @Override
    public final void onOAIDGetError(Exception exc) {
        OaidCache cache = this.store;
        cache.getClass();
        exc.getMessage();
        // On error, only a report is made, and the cached OAID stays unchanged.
        cache.storage.reportError(exc.getMessage());
        this.listener.getClass();
    }
}
