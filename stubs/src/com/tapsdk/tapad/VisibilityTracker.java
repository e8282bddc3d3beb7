// Stand-in for the TapAd SDK's VisibilityTracker: only its listener of shown and hidden changes.
package com.tapsdk.tapad;

public final class VisibilityTracker {
    public interface VisibilityListener {
        void onShown();

        void onHidden();
    }
}
