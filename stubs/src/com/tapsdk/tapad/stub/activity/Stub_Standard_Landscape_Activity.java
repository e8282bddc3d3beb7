// Stand-in for the TapAd SDK's landscape ad activity: only its shown flag and its two visibility hooks.
package com.tapsdk.tapad.stub.activity;

public class Stub_Standard_Landscape_Activity {
    public boolean shown;

    /** Called once the ad page is shown; the real activity resumes its ad here. */
    public void handleShown(boolean shown) {
    }

    /** Called once the ad page is hidden; the real activity pauses its ad here. */
    public void handleHidden() {
    }
}
