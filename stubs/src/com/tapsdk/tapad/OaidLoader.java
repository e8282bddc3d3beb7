// Stand-in for the TapAd SDK's OaidLoader: the loader an OAID callback answers to; nothing is read from it here.
package com.tapsdk.tapad;

public final class OaidLoader {
}
