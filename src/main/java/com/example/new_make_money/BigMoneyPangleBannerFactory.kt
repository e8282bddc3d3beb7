/*
 * Creates one banner platform view for each Flutter view request. It falls back to the factory's
 * own context when none is passed, and to an empty parameter map when the creation arguments are
 * not a map. Every view gets the same messenger and ad bridge.
 */
package com.example.new_make_money

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class BigMoneyPangleBannerFactory(
    private val context: Context,
    private val messenger: BinaryMessenger,
    private val adBridge: BigMoneyPangleAdBridge,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return BigMoneyPangleBannerPlatformView(
            context = context ?: this.context,
            messenger = messenger,
            adBridge = adBridge,
            creationParams = args as? Map<*, *> ?: emptyMap<Any?, Any?>(),
        )
    }
}
