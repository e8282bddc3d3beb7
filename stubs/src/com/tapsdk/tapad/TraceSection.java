// Stand-in for the TapAd SDK's TraceSection: closes the SDK's trace section; the SDK's tracing is not here, so it does nothing.
package com.tapsdk.tapad;

public final class TraceSection {
    public static void end() {
    }
}
