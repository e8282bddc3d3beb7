// Stand-in for the TapAd SDK's AdLoadRequest: one ad load, known by its request id.
package com.tapsdk.tapad;

public class AdLoadRequest {
    public String requestId;
}
