// Stand-in for the TapAd SDK's RenderContext: the views a renderer builds, for the ad page to fill.
package com.tapsdk.tapad;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RenderContext {
    public FrameLayout frame;
    public ImageView iconView;
    public ImageView iconRef;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout tagsRow;
    public LinearLayout contentContainer;
    public LinearLayout contentLayout;
    public AdPlayerView playerView;
    public FrameLayout overlayLayout;
    public FrameLayout leftIconFrame;
    public ImageView leftIcon;
    public FrameLayout rightIconFrame;
}
