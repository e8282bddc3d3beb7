/*
 * Passes visibility changes from a VisibilityTracker to a landscape stub activity, updating its
 * shown flag and then calling the matching handler.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

public final class LandscapeVisibilityListener implements VisibilityTracker.VisibilityListener {
    public final Stub_Standard_Landscape_Activity activity;

    public LandscapeVisibilityListener(Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShown() {
        // The flag is set before the handler runs, so the handler already sees the new state.
        activity.shown = true;
        activity.handleShown(true);
    }

    @Override
    public final void onHidden() {
        activity.shown = false;
        activity.handleHidden();
    }
}
