// Stand-in for the TapAd SDK's AdEvent: an ad's callback event that a tracked event refers to.
package com.tapsdk.tapad;

public final class AdEvent {
}
