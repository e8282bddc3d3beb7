// Stand-in for the TapAd SDK's SourceRegistry: only its SourceListener type, which declares nothing used here.
package com.tapsdk.tapad;

public final class SourceRegistry {
    public interface SourceListener {
    }
}
