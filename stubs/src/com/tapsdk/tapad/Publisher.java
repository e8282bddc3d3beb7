// Stand-in for the TapAd SDK's Publisher: only its Subscriber type, which declares nothing used here.
package com.tapsdk.tapad;

public final class Publisher {
    public interface Subscriber {
    }
}
