// Stand-in for the TapAd SDK's IGetter: receives the id a reader got, or its error.
package com.tapsdk.tapad.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception exception);
}
