// Stand-in for the TapAd SDK's OverlayBuilder: the small "Ad" badge laid over an ad's content.
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class OverlayBuilder {

    public static final class Options {
        /** 0 lays the badge's parts in a row, any other value in a column. */
        public int position;
        /** Adds a close mark that hides the badge. */
        public boolean dismissable;
    }

    /** Gives null when there is no ad to mark. */
    public static LinearLayout buildOverlay(Context context, AdInfo adInfo, Options options) {
        if (adInfo == null) {
            return null;
        }
        LinearLayout overlay = new LinearLayout(context);
        overlay.setOrientation(options.position == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        overlay.addView(label);
        if (options.dismissable) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setOnClickListener(v -> overlay.setVisibility(View.GONE));
            overlay.addView(close);
        }
        return overlay;
    }
}
