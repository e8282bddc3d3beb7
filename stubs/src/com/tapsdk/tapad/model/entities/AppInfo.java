// Stand-in for the TapAd SDK's AppInfo: the advertised app's name, package and download size.
package com.tapsdk.tapad.model.entities;

public class AppInfo {
    public String appName;
    public String packageName;
    /** The size as the server formatted it, e.g. "35.2 MB", or null. */
    public String sizeText;
    public long sizeBytes;
}
