// Stand-in for the TapAd SDK's DirichletAd: one bid's ad, with the prices the pricing script sets.
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

import java.util.HashMap;
import java.util.Map;

public class DirichletAd<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    public String trackId;
    /** Bid price, failure (winning) price and second price. */
    public long bp;
    public long fp;
    public long sp;

    /** One ad_infos entry for the pricing script. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_track_id", trackId);
        map.put("bp", bp);
        map.put("fp", fp);
        map.put("sp", sp);
        return map;
    }
}
