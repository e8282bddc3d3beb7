/*
 * Holds one ad code-bit's settings and turns them into the snake_case map the pricing script
 * receives as a code_bit_configs entry. toMap copies its own fields directly and reads space-wide
 * values from spaceConfig, substituting fixed defaults when a reference is null; toString gives a
 * short JSON of network space id, network type and media id.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.AdLoadRequest;
import com.tapsdk.tapad.BiddingType;
import com.tapsdk.tapad.ExtraInfo;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCodeBitConfig {

    public MediaConfig mediaConfig;
    public AdNetworkType adNetworkType;
    public long price;
    public boolean allowCached = true;
    public int insertStyle;
    public int level;
    public long timeout;
    public long rebate;
    public BiddingType biddingType = BiddingType.RTB;
    public long createTime;
    public AdSpaceConfig spaceConfig;
    public ExtraInfo extraInfo;
    public AdType adType = AdType.UNKOWN;
    /**
     * Package-private, so only code in the config package can assign it; it may be null and is put
     * into toMap's result unchanged.
     */
    String networkSpaceId;
    public int screenType = 2;
    public AdType defaultAdType = AdType.UNKOWN;
    public boolean boxItemFlag = false;
    public String extra = "";

    /**
     * request must be non-null, as its requestId is read first. Null fallbacks: network_type and
     * bidding_type -1, space_id and version 0, ads_count and callback_verify 1, concurrent_count
     * 5, rtb_timeout 10000, waterfall_timeout 20000, group_id empty, is_preload false; e.g. with
     * no spaceConfig a code bit still reports ads_count 1.
     */
    public final HashMap toMap(AdLoadRequest request) {
        HashMap map = new HashMap();
        map.put("request_id", request.requestId);
        map.put("network_type", adNetworkType != null ? adNetworkType.getValue() : -1);

        map.put("network_media_id", mediaConfig != null ? mediaConfig.getMediaId() : "");
        map.put("network_space_id", networkSpaceId);
        map.put("space_id", spaceConfig != null ? spaceConfig.spaceId : 0);
        map.put("bidding_type", biddingType != null ? biddingType.value : -1);
        map.put("price", price);
        map.put("insert_style", insertStyle);
        map.put("is_cached", allowCached);
        map.put("level", level);
        map.put("rebate", rebate);
        map.put("ads_count", spaceConfig != null ? spaceConfig.getAdsCount() : 1);
        map.put("callback_verify", spaceConfig != null ? spaceConfig.callbackVerify : 1);
        map.put("concurrent_count", spaceConfig != null ? spaceConfig.concurrentCount : 5);
        map.put("group_id", spaceConfig != null ? spaceConfig.groupId : "");
        map.put("is_preload", spaceConfig != null && spaceConfig.isPreLoad());
        map.put("rtb_timeout", spaceConfig != null ? spaceConfig.rtbTimeout : 10000);
        map.put("version", spaceConfig != null ? spaceConfig.version : 0);
        map.put("waterfall_timeout", spaceConfig != null ? spaceConfig.waterfallTimeout : 20000);
        map.put("timeout", timeout);
        return map;
    }

    public AdType getAdType() {
        return adType;
    }

    public int getInsertStyle() {
        return insertStyle;
    }

    public String getNetworkSpaceId() {
        return networkSpaceId;
    }

    public int getScreenType() {
        return screenType;
    }

    public AdSpaceConfig getSpaceConfig() {
        return spaceConfig;
    }

    public long getTimeout() {
        return timeout;
    }


    public boolean isAllowCached() {
        return allowCached;
    }

    public boolean isBoxItemFlag() {
        return boxItemFlag;
    }

    @Override
    public final String toString() {
        // A JSONException yields an empty string instead of propagating.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("networkSpaceId", networkSpaceId);
            jsonObject.put("adNetworkType", adNetworkType);
            jsonObject.put("mediaId", mediaConfig != null ? mediaConfig.getMediaId() : "");
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }

    }

}
