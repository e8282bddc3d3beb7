// Stand-in for the TapAd SDK's IdentifierInfo: the device ids a lookup found; nothing is read from it here.
package com.tapsdk.tapad;

public final class IdentifierInfo {
}
