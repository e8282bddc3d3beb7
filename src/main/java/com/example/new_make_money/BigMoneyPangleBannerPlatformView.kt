/*
 * Hosts a Pangle express banner inside a Flutter platform view and reports its visibility back
 * over a method channel of its own. The init block reads the creation parameters, derives the
 * channel name, size and code ID, and starts the load through the ad bridge. A loaded ad gets an
 * interaction listener and is then rendered, and a successful render places its view in the root
 * FrameLayout. Show, render success, render failure, load failure and dispose each send
 * visibilityChanged with a boolean.
 */
package com.example.new_make_money

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.bytedance.sdk.openadsdk.TTNativeExpressAd

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class BigMoneyPangleBannerPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    private val adBridge: BigMoneyPangleAdBridge,
    creationParams: Map<*, *>,
) : PlatformView {

    /**
     * Named from the prefix plus the instance ID, so each banner has a channel of its own.
     */
    private val callbackChannel: MethodChannel
    private val rootView = FrameLayout(context)
    private var currentAd: TTNativeExpressAd? = null
    /**
     * Only the load callback reads this flag.
     */
    private var disposed = false

    init {
        // A missing or blank instanceId falls back to a name built from this object's hash code,
        // for example banner_12345.
        val instanceId = creationParams["instanceId"]?.toString()?.trim().orEmpty().ifEmpty {
            "banner_${hashCode()}"
        }
        callbackChannel = MethodChannel(messenger, "$callbackPrefix/$instanceId")

        val widthDp = readFloat(creationParams["width"], 320f)
        val heightDp = readFloat(creationParams["height"], 60f)
        // Clamped to at least 1, so the division below never makes a size larger.
        val density = context.resources.displayMetrics.density.coerceAtLeast(1f)
        // The width and height are divided by density and then raised to a floor. Width 720 at
        // density 2 gives 360. Width 320 at density 2 gives 160, which is raised to 320. Height 60
        // at density 2 gives 30, which is raised to 50.
        val logicalWidth = (widthDp / density).coerceAtLeast(320f)
        val logicalHeight = (heightDp / density).coerceAtLeast(50f)
        // A missing or blank spaceId uses the default code ID.
        val codeId = creationParams["spaceId"]?.toString()?.trim().orEmpty().ifEmpty {
            defaultBannerCodeId
        }

        // The load starts during construction, before Flutter asks for the view.
        loadBanner(context, codeId, logicalWidth, logicalHeight)
    }

    override fun getView(): View = rootView

    override fun dispose() {
        disposed = true
        // The current ad is destroyed and cleared before hidden is reported.
        currentAd?.destroy()
        currentAd = null
        notifyVisibility(false)
    }

    private fun loadBanner(context: Context, codeId: String, widthDp: Float, heightDp: Float) {
        // A newly loaded ad destroys the previous one before replacing it. Load errors only report
        // the banner as hidden. An ad that arrives after dispose is destroyed unshown.
        adBridge.loadBannerAd(
            context = context,
            codeId = codeId,
            widthDp = widthDp,
            heightDp = heightDp,
            onLoaded = { ad ->
                if (disposed) {
                    ad.destroy()
                } else {
                    currentAd?.destroy()
                    currentAd = ad
                    // The listener is attached before render, so the render callbacks reach it.
                    bindBanner(ad)
                    ad.render()
                }
            },
            onFailed = {
                notifyVisibility(false)
            },
        )
    }

    private fun bindBanner(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) = Unit

            // Both this and onRenderSuccess report true, so one banner can send visible more than
            // once.
            override fun onAdShow(view: View?, type: Int) {
                notifyVisibility(true)
            }

            override fun onRenderFail(view: View?, message: String?, code: Int) {
                Log.w("BigMoneyPangle", "Pangle banner render fail code=$code message=$message")
                notifyVisibility(false)
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                // Clears any earlier banner view so the root holds only one child.
                rootView.removeAllViews()
                val childView = ad.expressAdView
                (childView.parent as? FrameLayout)?.removeView(childView)
                rootView.addView(
                    childView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    ),
                )
                notifyVisibility(true)
            }
        })
    }

    private fun notifyVisibility(visible: Boolean) {
        callbackChannel.invokeMethod("visibilityChanged", mapOf("visible" to visible))
    }

    /**
     * Numbers are converted directly and other values are parsed from their string form. For
     * example, "250" gives 250f, while "abc" or null gives the default.
     */
    private fun readFloat(value: Any?, defaultValue: Float): Float {
        return when (value) {
            is Number -> value.toFloat()
            null -> defaultValue
            else -> value.toString().toFloatOrNull() ?: defaultValue
        }
    }

    private companion object {
        const val callbackPrefix = "big_money/banner_ad"
        const val defaultBannerCodeId = "981377360"
    }
}
