// Stand-in for the TapAd SDK's BiddingType: how an ad code bids; only real-time bidding is used here.
package com.tapsdk.tapad;

public enum BiddingType {
    RTB(1);

    public final int value;

    BiddingType(int value) {
        this.value = value;
    }
}
