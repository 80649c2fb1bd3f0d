// Stand-in for the nativead package of play-services-ads 20+ (19.0.1 lacks it). No native ad is
// ever loaded (see AdLoader), so these only carry what the code reads and sets.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.VideoOptions

abstract class NativeAd {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val starRating: Double?
    abstract val store: String?
    abstract val advertiser: String?
    abstract val icon: Image?
    abstract val mediaContent: Any?
    abstract fun destroy()
}

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * This builder ignores these options, unlike the SDK's, which applies them to the native
         * ad request.
         */
        fun setMediaAspectRatio(ratio: Int) = this
        fun setVideoOptions(options: VideoOptions) = this
        fun build() = NativeAdOptions()
    }

    companion object {
        const val NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val assets = HashMap<String, View?>()
    var boundAd: NativeAd? = null
        private set

    fun setCallToActionView(view: View?) { assets["cta"] = view }
    fun setHeadlineView(view: View?) { assets["headline"] = view }
    fun setMediaView(view: MediaView?) { assets["media"] = view }
    fun setStoreView(view: View?) { assets["store"] = view }
    fun setAdvertiserView(view: View?) { assets["advertiser"] = view }
    fun setBodyView(view: View?) { assets["body"] = view }
    fun setIconView(view: View?) { assets["icon"] = view }
    /**
     * Only stores the ad, unlike the SDK, which also tracks its impressions and clicks.
     */
    fun setNativeAd(ad: NativeAd) { boundAd = ad }
}
