// Stand-in for the TapAd SDK's TargetHandle: a handle a subscriber keeps; nothing is read from it here.
package com.tapsdk.tapad;

public final class TargetHandle {
}
