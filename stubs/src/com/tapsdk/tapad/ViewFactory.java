// Stand-in for the TapAd SDK's ViewFactory: the plain views the renderers put together.
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewFactory {

    /** Fills the video frame with the image shown behind the video. */
    public static void attachBackground(Context context, FrameLayout frame, RenderContext renderContext) {
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(background, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The app icon; its size is given in dp. */
    public static ImageView createIcon(Context context, int sizeDp) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setMinimumWidth(DisplayUtils.dp(sizeDp));
        icon.setMinimumHeight(DisplayUtils.dp(sizeDp));
        return icon;
    }

    public static View createActionButton(Context context, RenderContext renderContext) {
        TextView button = new TextView(context);
        button.setText("Download");
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF15C5CE);
        background.setCornerRadius(DisplayUtils.dp(8));
        button.setBackground(background);
        return button;
    }

    public static FrameLayout createFrame(Context context) {
        return new FrameLayout(context);
    }

    /** Puts the icon in the frame on a round, half-dark background. */
    public static void configureFrame(FrameLayout frame, ImageView icon) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x80000000);
        frame.setBackground(circle);
        configureIcon(frame, icon);
    }

    /** Puts the icon in the middle of the frame. */
    public static void configureIcon(FrameLayout frame, ImageView icon) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frame.addView(icon, params);
    }
}
