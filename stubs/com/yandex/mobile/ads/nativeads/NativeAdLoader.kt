// Stand-in for Yandex Mobile Ads native ads (the SDK is not served): every load ends in the SDK's
// no-fill error, so no NativeAd is ever made.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequestError

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class NativeAdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = NativeAdRequestConfiguration(adUnitId)
    }
}

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: NativeAdRequestConfiguration) {
        // Fails at once, within the call, with no-fill; the Yandex SDK answers later.
        listener?.onAdFailedToLoad(AdRequestError.noFill)
    }
}

class NativeAdException(message: String) : Exception(message)

interface NativeAd {
    @Throws(NativeAdException::class)
    fun bindNativeAd(binder: NativeAdViewBinder)
}

class NativeAdViewBinder private constructor(val nativeAdView: View) {
    class Builder(private val nativeAdView: View) {
        /**
         * Ignores the view, like the setters below; the Yandex builder keeps each one.
         */
        fun setBodyView(view: View?) = this
        fun setCallToActionView(view: View?) = this
        fun setDomainView(view: View?) = this
        fun setFaviconView(view: View?) = this
        fun setFeedbackView(view: View?) = this
        fun setIconView(view: View?) = this
        fun setMediaView(view: View?) = this
        fun setPriceView(view: View?) = this
        fun setSponsoredView(view: View?) = this
        fun setTitleView(view: View?) = this
        fun setWarningView(view: View?) = this
        fun build() = NativeAdViewBinder(nativeAdView)
    }
}
