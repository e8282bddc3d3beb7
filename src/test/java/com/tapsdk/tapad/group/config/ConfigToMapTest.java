/*
 * Checks the maps that AdCodeBitConfig.toMap and MediaConfig.toMap build, down to each value's
 * Java type, since pick renders every entry as value:SimpleClassName. AdCodeBitConfig takes its
 * space-level entries from spaceConfig when one is set and from fixed defaults otherwise.
 * MediaConfig.toMap takes media_id from ConfigManager and returns a full map only for the calls
 * shown here.
 */
package com.tapsdk.tapad.group.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.AdLoadRequest;
import com.tapsdk.tapad.group.AdNetworkType;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigToMapTest {

    /**
     * Keeps the requested keys in order and tags each value with its class; a missing key throws
     * NullPointerException at getClass, so an absent key fails the test.
     */
    private static String pick(Map<?, ?> map, String... keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, map.get(key) + ":" + map.get(key).getClass().getSimpleName());
        }
        return picked.toString();
    }

    /**
     * Space-level keys, filled from spaceConfig or from defaults.
     */
    private static final String[] SPACE_KEYS = {"space_id", "ads_count", "callback_verify", "concurrent_count",
            "group_id", "is_preload", "rtb_timeout", "version", "waterfall_timeout"};

    @Test
    public void codeBitConfigMapTakesItsSpaceConfigOrFixedDefaults() {
        AdCodeBitConfig config = new AdCodeBitConfig();
        config.adNetworkType = new AdNetworkType(3);
        config.networkSpaceId = "ns";
        config.price = 100;
        config.mediaConfig = new MediaConfig();
        config.mediaConfig.mediaId = "m1";
        AdLoadRequest request = new AdLoadRequest();
        request.requestId = "r1";
        Map<?, ?> map = config.toMap(request);
        // bidding_type is 1 though never set, and price stays a Long.
        assertEquals("{request_id=r1:String, network_type=3:Integer, network_media_id=m1:String, "
                        + "network_space_id=ns:String, bidding_type=1:Integer, price=100:Long}",
                pick(map, "request_id", "network_type", "network_media_id", "network_space_id", "bidding_type", "price"));
        // With no spaceConfig: space id 0, one ad, verify 1, five concurrent, empty group, no
        // preload, version 0, timeouts of 10000 for rtb and 20000 for waterfall.
        assertEquals("{space_id=0:Long, ads_count=1:Integer, callback_verify=1:Integer, concurrent_count=5:Integer, "
                + "group_id=:String, is_preload=false:Boolean, rtb_timeout=10000:Long, version=0:Long, "
                + "waterfall_timeout=20000:Long}", pick(map, SPACE_KEYS));

        AdSpaceConfig space = new AdSpaceConfig();
        space.spaceId = 9;
        space.adsCount = 3;
        space.callbackVerify = 0;
        space.concurrentCount = 2;
        space.groupId = "g";
        space.preLoad = true;
        space.rtbTimeout = 500;
        space.version = 4;
        space.waterfallTimeout = 800;
        // Once spaceConfig is set every space key follows it, including callbackVerify 0, with the
        // same Integer and Long types.
        config.spaceConfig = space;
        assertEquals("{space_id=9:Long, ads_count=3:Integer, callback_verify=0:Integer, concurrent_count=2:Integer, "
                + "group_id=g:String, is_preload=true:Boolean, rtb_timeout=500:Long, version=4:Long, "
                + "waterfall_timeout=800:Long}", pick(config.toMap(request), SPACE_KEYS));
    }

    @Test
    public void mediaConfigMapIsFullForTheSdkAndEmptyForOtherCallers() throws Exception {
        ConfigManager.getInstance().mediaId = 7;
        MediaConfig config = new MediaConfig();
        config.mediaId = "m1";
        config.mediaName = "Game";
        config.type = new AdNetworkType(3);
        Map<String, Object> map = config.toMap();
        // The full map has 21 entries, of which five are checked.
        assertEquals(21, map.size());
        // media_id is ConfigManager's 7 as a Long, while config.mediaId appears as
        // network_media_id; channel is 999 without being set.
        assertEquals("{media_id=7:Long, network_media_id=m1:String, media_name=Game:String, network_type=3:Integer, "
                + "channel=999:Long}", pick(map, "media_id", "network_media_id", "media_name", "network_type", "channel"));
        // Called through reflection, the nearest caller is a jdk.internal.reflect class.
        assertTrue(((Map<?, ?>) MediaConfig.class.getMethod("toMap").invoke(config)).isEmpty());
    }
}
