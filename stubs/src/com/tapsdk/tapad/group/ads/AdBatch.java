// Stand-in for the TapAd SDK's AdBatch: the ads one bid answered.
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdBatch<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    public final List<T> ads = new ArrayList<>();
}
