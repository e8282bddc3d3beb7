// Stand-in for the TapAd SDK's AdPlayerView: the ad's player, shown as one plain view.
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.FrameLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class AdPlayerView {

    public static final class Options {
        public boolean autoPlay = true;
    }

    public final FrameLayout view;

    public AdPlayerView(Context context, Options options, AdInfo adInfo) {
        this.view = new FrameLayout(context);
    }
}
