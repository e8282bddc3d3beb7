// Stand-in for the TapAd SDK's MediaConfigStore: the media config of each ad network.
package com.tapsdk.tapad.group.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaConfigStore {
    public final Map<String, MediaConfig> mediaConfigs = new ConcurrentHashMap<>();
}
