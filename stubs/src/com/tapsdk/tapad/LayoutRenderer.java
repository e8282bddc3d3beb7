// Stand-in for the TapAd SDK's LayoutRenderer: builds an ad page's views for one view type.
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

public interface LayoutRenderer {
    int getViewType();

    void buildLayout(Context context, RelativeLayout container, RenderContext renderContext, AdInfo adInfo);
}
