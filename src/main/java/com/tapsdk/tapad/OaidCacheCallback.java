/*
 * Receives the result of an advertising-id lookup: a non-empty cleaned id is kept in the static
 * OaidCache.oaid field and written to the cache's storage, and a failure's message is reported to
 * that storage.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCacheCallback implements IGetter {
    public final OaidLoader loader;
    public final OaidCache cache;

    public OaidCacheCallback(OaidLoader loader, OaidCache cache) {
        this.loader = loader;
        this.cache = cache;
    }

    @Override
    public final void onOAIDGetComplete(String oaid) {
        String sanitized = IdSanitizer.sanitize(oaid);
        // An id that cleans to empty leaves both the static field and the storage as they were.
        if (!TextUtils.isEmpty(sanitized)) {
            String cachedOaid = IdSanitizer.sanitize(sanitized);
            OaidCache.oaid = cachedOaid;
            if (TextUtils.isEmpty(cachedOaid)) {
                if (!TextUtils.isEmpty(sanitized)) {
                    this.cache.storage.put("td_c7a1", "");
                }
            } else {
                this.cache.storage.put("td_c7a1", OaidCache.oaid);
            }
        }
        this.loader.getClass();
    }

    @Override
    public final void onOAIDGetError(Exception exc) {
        this.cache.storage.reportError(exc.getMessage());
        this.loader.getClass();
    }
}
