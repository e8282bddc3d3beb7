// Stand-in for the TapAd SDK's AdNetworkType: an ad network, known by its number.
package com.tapsdk.tapad.group;

public final class AdNetworkType {
    private final int value;

    public AdNetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
