// Stand-in for the TapAd SDK's AdBuilder: the builder type paired with each ad type.
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.ads.DirichletAd;

public interface AdBuilder<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
}
