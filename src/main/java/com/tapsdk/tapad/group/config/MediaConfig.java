/*
 * Holds one ad network's media settings and permission flags and turns them into a map for the
 * pricing script. toMap first checks the call stack through enforceTapadCaller and returns an
 * empty map when the nearest caller outside the platform and runtime packages is not under
 * com.tapsdk.tapad. Otherwise it copies the fields into snake_case keys. The fields are
 * package-private, so only the config package can fill them, and the getters only read them.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaConfig {

    String tapClientId;
    String mediaName;
    String mediaId;
    String mediaKey;
    String data;
    /**
     * Unless something in the package assigns them, channel stays 999, directDownloadNetworkType 4
     * and theme 0.
     */
    long channel = 999L;
    AdNetworkType type;
    boolean isCanUsePhoneState = true;
    boolean isCanUseWifiState = true;
    boolean isCanUseWriteExternal = true;
    boolean isCanGetInstallList = true;
    boolean isDebug = false;
    boolean isAllowShowNotify = true;
    boolean isCanUseAndroidId = true;
    boolean isCanUseLocation = true;
    boolean enableShake = true;
    boolean isCanUseRecordAudio = true;
    int theme = 0;
    int directDownloadNetworkType = 4;
    boolean isSupportMultiProcess = false;
    boolean isPreLoad = true;
    boolean isSoate = true;
    private static final String TAPAD_PACKAGE_PREFIX = "com.tapsdk.tapad";
    boolean isSdkVersionNoLimited = false;
    /**
     * Walks the current stack from the top, skipping frames of Thread, MediaConfig itself and
     * java, javax, android, kotlin, dalvik and sun classes; the first remaining frame alone
     * decides. E.g. Thread.getStackTrace, enforceTapadCaller, toMap, then
     * LuaScriptManager.reportBidResults passes, since that class is under com.tapsdk.tapad. If
     * every frame is skipped the flag stays false and SecurityException is thrown.
     */
    private static void enforceTapadCaller(String methodName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean isTapadCaller = false;
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName()) || className.equals(MediaConfig.class.getName())
                    || className.startsWith("java.") || className.startsWith("android.")
                    || className.startsWith("javax.") || className.startsWith("kotlin.")
                    || className.startsWith("dalvik.") || className.startsWith("sun.")) {
                continue;
            }
            if (className.startsWith(TAPAD_PACKAGE_PREFIX)) {
                isTapadCaller = true;
            }
            // Stopping at the first non-skipped frame means deeper frames are never considered,
            // even if one of them is in the package.
            break;
        }
        if (!isTapadCaller) {
            throw new SecurityException(methodName + " can only be called from package " + TAPAD_PACKAGE_PREFIX);
        }
    }

    public long getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }

    public int getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public int getTheme() {
        return theme;
    }

    public AdNetworkType getType() {
        return type;
    }

    public boolean isAllowShowNotify() {
        return isAllowShowNotify;
    }

    public boolean isCanGetInstallList() {
        return isCanGetInstallList;
    }

    public boolean isCanUseAndroidId() {
        return isCanUseAndroidId;
    }

    public boolean isCanUseLocation() {
        return isCanUseLocation;
    }

    public boolean isCanUsePhoneState() {
        return isCanUsePhoneState;
    }

    public boolean isCanUseRecordAudio() {
        return isCanUseRecordAudio;
    }

    public boolean isCanUseWifiState() {
        return isCanUseWifiState;
    }

    public boolean isCanUseWriteExternal() {
        return isCanUseWriteExternal;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableShake() {
        return enableShake;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    public boolean isSoate() {
        return isSoate;
    }

    public boolean isSdkVersionNoLimited() {
        return isSdkVersionNoLimited;
    }

    public boolean isSupportMultiProcess() {
        return isSupportMultiProcess;
    }
    public Map<String, Object> toMap() {
        try {
            enforceTapadCaller("MediaConfig.toMap");
        }catch (Exception e){
            // A rejected caller receives an empty map, which cannot be modified, instead of the
            // SecurityException.
            return Collections.emptyMap();
        }
        // tapClientId and data are not copied into the map.
        HashMap<String, Object> map = new HashMap<>();
        map.put("network_type", type != null ? type.getValue() : -1);
        // media_id comes from ConfigManager's mediaId, while this object's own mediaId is sent as
        // network_media_id.
        map.put("media_id", ConfigManager.getInstance().mediaId);
        map.put("media_name", mediaName);
        map.put("media_key", mediaKey);
        map.put("channel", channel);
        map.put("network_media_id", mediaId);
        map.put("direct_download_network_type", directDownloadNetworkType);
        map.put("is_allow_show_notify", isAllowShowNotify);
        map.put("is_can_use_phone_state", isCanUsePhoneState);
        map.put("is_can_use_wifi_state", isCanUseWifiState);
        map.put("is_can_use_write_external", isCanUseWriteExternal);
        map.put("is_can_get_install_list", isCanGetInstallList);
        map.put("is_debug", isDebug);
        map.put("is_can_use_android_id", isCanUseAndroidId);
        map.put("is_can_use_location", isCanUseLocation);
        map.put("is_can_use_record_audio", isCanUseRecordAudio);
        map.put("enable_shake", enableShake);
        map.put("theme", theme);
        map.put("is_support_multi_process", isSupportMultiProcess);
        map.put("is_preload", isPreLoad);
        map.put("is_soate", isSoate);
        return map;
    }

}
