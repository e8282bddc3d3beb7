// Stand-in for the TapAd SDK's StrokeStyle: a stroke style a style bundle holds; nothing is read from it here.
package com.tapsdk.tapad;

public final class StrokeStyle {
}
