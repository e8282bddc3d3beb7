// Stand-in for the TapAd SDK's InstallTask: one downloaded app being installed.
package com.tapsdk.tapad;

public class InstallTask {
    public String adId;
    public String creativeId;
    public String appName;
    public String packageName;
    public long mediaId;
    public long fileSize;
}
