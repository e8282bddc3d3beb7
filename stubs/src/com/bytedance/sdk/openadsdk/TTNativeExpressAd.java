// Stand-in for the Pangle SDK's TTNativeExpressAd: its view is a plain placeholder of the requested
// size; render reports success and shown on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class TTNativeExpressAd {
    private final View expressAdView;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        float density = context.getResources().getDisplayMetrics().density;
        expressAdView = new View(context);
        expressAdView.setMinimumWidth(Math.round(widthDp * density));
        expressAdView.setMinimumHeight(Math.round(heightDp * density));
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Render always succeeds here and reports the ad shown at once, whereas the Pangle SDK can
     * report a render failure through onRenderFail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ExpressAdInteractionListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            l.onRenderSuccess(expressAdView, widthDp, heightDp);
            l.onAdShow(expressAdView, 0);
        });
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
