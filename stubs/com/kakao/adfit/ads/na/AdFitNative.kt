// Stand-in for Kakao AdFit's native ad API (the SDK is not served; ad services are not rebuilt):
// the loader, request, binder, layout and views that the native mediations call. Every load ends
// in the listener's no-ad error, so the mediation moves on to its next network.
package com.kakao.adfit.ads.na

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

enum class AdFitAdInfoIconPosition { LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

enum class AdFitVideoAutoPlayPolicy { NONE, WIFI_ONLY, ALWAYS }

class AdFitNativeAdRequest private constructor(val infoIconPosition: AdFitAdInfoIconPosition, val videoAutoPlayPolicy: AdFitVideoAutoPlayPolicy) {
    class Builder {
        private var position = AdFitAdInfoIconPosition.RIGHT_TOP
        private var policy = AdFitVideoAutoPlayPolicy.WIFI_ONLY
        fun setAdInfoIconPosition(position: AdFitAdInfoIconPosition) = apply { this.position = position }
        fun setVideoAutoPlayPolicy(policy: AdFitVideoAutoPlayPolicy) = apply { this.policy = policy }
        fun build() = AdFitNativeAdRequest(position, policy)
    }
}

/** A loaded ad, bound into an [AdFitNativeAdLayout]; this stand-in never loads one. */
interface AdFitNativeAdBinder {
    fun bind(layout: AdFitNativeAdLayout)
    fun unbind()
}

class AdFitNativeAdLoader private constructor(val adUnitId: String) {
    interface AdLoadListener {
        fun onAdLoaded(binder: AdFitNativeAdBinder)
        fun onAdLoadError(errorCode: Int)
    }

    fun loadAd(request: AdFitNativeAdRequest, listener: AdLoadListener) {
        listener.onAdLoadError(NO_AD)
    }

    companion object {
        const val NO_AD = 302

        @JvmStatic
        fun create(context: Context, adUnitId: String) = AdFitNativeAdLoader(adUnitId)
    }
}

class AdFitNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class AdFitMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** The views a loaded ad is bound into. */
class AdFitNativeAdLayout private constructor(val containerView: AdFitNativeAdView, val views: Map<String, View?>) {
    class Builder(private val containerView: AdFitNativeAdView) {
        private val views = HashMap<String, View?>()
        fun setTitleView(view: TextView?) = apply { views["title"] = view }
        fun setBodyView(view: TextView?) = apply { views["body"] = view }
        fun setProfileIconView(view: ImageView?) = apply { views["profileIcon"] = view }
        fun setProfileNameView(view: TextView?) = apply { views["profileName"] = view }
        fun setMediaView(view: AdFitMediaView?) = apply { views["media"] = view }
        fun setCallToActionButton(view: Button?) = apply { views["callToAction"] = view }
        fun build() = AdFitNativeAdLayout(containerView, views)
    }
}
