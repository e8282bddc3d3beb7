// Stand-in for the TapAd SDK's IOAID: one maker's advertising-id reader.
package com.tapsdk.tapad.oaid;

public interface IOAID {
    String getName();

    /** Throws OaidException when this reader can't work on the device. */
    void supported();

    void doGet(IGetter getter);
}
