// Stand-in for the TapAd SDK's ExtraInfo: extra settings of an ad code, not read here.
package com.tapsdk.tapad;

public final class ExtraInfo {
}
