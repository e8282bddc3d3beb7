// Stand-in for the TapAd SDK's ConfigManager: the app-wide media id and the networks' media configs.
package com.tapsdk.tapad.group.config;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public final MediaConfigStore mediaConfigStore = new MediaConfigStore();
    public long mediaId;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
