// Stand-in for the TapAd SDK's SourceHandle: a handle a source listener keeps; nothing is read from it here.
package com.tapsdk.tapad;

public final class SourceHandle {
}
