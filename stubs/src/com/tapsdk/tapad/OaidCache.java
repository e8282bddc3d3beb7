// Stand-in for the TapAd SDK's OaidCache: the cached ids and the storage that keeps them and their errors.
package com.tapsdk.tapad;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OaidCache {
    /** The id GaidProvider reads. */
    public static volatile String cachedOaid;
    /** The id OaidCacheCallback stores. */
    public static volatile String oaid;

    public final Storage storage = new Storage();

    /** Keeps each value put and each error reported. */
    public static final class Storage {
        public final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());
        public final List<String> errors = new CopyOnWriteArrayList<>();

        public void put(String key, String value) {
            values.put(key, value);
        }

        public void reportError(String message) {
            errors.add(message);
        }
    }
}
