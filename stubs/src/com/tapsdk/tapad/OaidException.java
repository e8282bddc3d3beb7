// Stand-in for the TapAd SDK's OaidException: an advertising id that can't be read.
package com.tapsdk.tapad;

public class OaidException extends RuntimeException {
    public OaidException(String message) {
        super(message);
    }

    public OaidException(Throwable cause) {
        super(cause);
    }
}
