// Stand-in for the TapAd SDK's TapAdCustomController: the app's answers to what the SDK may read.
package com.tapsdk.tapad;

public abstract class TapAdCustomController {
    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean alist();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseLocation();

    public abstract String getDevOaid();
}
