/*
 * Plain holder for one ad space's settings, read by AdCodeBitConfig.toMap and by LuaScriptManager,
 * which sends spaceId and adsCount as the report's space id and select_count.
 */
package com.tapsdk.tapad.group.config;

public class AdSpaceConfig {

    public long spaceId;
    public int adsCount = 1;
    public long updateTime;
    public int callbackVerify = 1;
    public long waterfallTimeout;
    public long rtbTimeout;
    public int concurrentCount;
    public long version;
    public boolean preLoad;
    public String groupId;
    public boolean doubleWindow = false;

    public int getAdsCount() {
        return adsCount;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    public boolean isPreLoad() {
        return preLoad;
    }

    public void setDoubleWindow(boolean doubleWindow) {
        this.doubleWindow = doubleWindow;
    }
}
