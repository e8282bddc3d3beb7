// Stand-in for the TapAd SDK's IdSanitizer: cleans an advertising id read from a device.
package com.tapsdk.tapad;

public final class IdSanitizer {
    /** Trims the id; null, and an id of only zeros and dashes (ad tracking turned off), give "". */
    public static String sanitize(String id) {
        if (id == null) {
            return "";
        }
        String trimmed = id.trim();
        return trimmed.matches("[0-]+") ? "" : trimmed;
    }
}
