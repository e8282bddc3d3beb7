// Stand-in for the TapAd SDK's AdType: the kind of an ad; only the unknown kind is used here.
package com.tapsdk.tapad.group;

public enum AdType {
    UNKOWN
}
