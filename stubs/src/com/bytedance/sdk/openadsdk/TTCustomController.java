// Stand-in for the Pangle SDK's TTCustomController: the app's answers to what the SDK may read.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

/**
 * All methods are abstract here; the SDK's class gives each a default.
 */
public abstract class TTCustomController {
    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWriteExternal();

    public abstract String getDevOaid();

    public abstract String getAndroidId();

    public abstract boolean alist();

    public abstract String getDevImei();

    public abstract String getMacAddress();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean isCanUseMessage();

    public abstract boolean isCanUsePermissionRecordAudio();

    public abstract Map<String, Object> userPrivacyConfig();
}
