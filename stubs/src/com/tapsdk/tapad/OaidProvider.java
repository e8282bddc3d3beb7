// Stand-in for the TapAd SDK's OaidProvider: a source of the device's advertising id.
package com.tapsdk.tapad;

import android.content.Context;

public interface OaidProvider {
    String getName();

    String getOaid();

    void requestOaid(Context context);
}
