// Stand-in for PubMatic OpenWrap native ads (the SDK is not served): every load ends in the SDK's
// "no ads available" error, so no POBNativeAd is ever made.
package com.pubmatic.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pubmatic.sdk.common.POBError

/** The template types under the package PubMaticNativeAdapter imports them from. */
typealias POBNativeTemplateType = com.pubmatic.sdk.nativead.datatype.POBNativeTemplateType

interface POBNativeAdLoaderListener {
    fun onAdReceived(nativeAdLoader: POBNativeAdLoader, nativeAd: POBNativeAd)
    fun onFailedToLoad(nativeAdLoader: POBNativeAdLoader, error: POBError)
}

interface POBNativeAdListener {
    fun onNativeAdRendered(nativeAd: POBNativeAd)
    fun onNativeAdRenderingFailed(nativeAd: POBNativeAd, error: POBError)
    fun onNativeAdImpression(nativeAd: POBNativeAd)
    fun onNativeAdClicked(nativeAd: POBNativeAd)
    fun onNativeAdClicked(nativeAd: POBNativeAd, assetId: String)
    fun onNativeAdLeavingApplication(nativeAd: POBNativeAd)
    fun onNativeAdOpened(nativeAd: POBNativeAd)
    fun onNativeAdClosed(nativeAd: POBNativeAd)
}

/** The view a native ad renders into. */
open class POBNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

interface POBNativeAd {
    val adView: POBNativeAdView?
    fun renderAd(view: POBNativeAdView, listener: POBNativeAdListener)
    fun destroy()
}

class POBNativeAdLoader(
    context: Context,
    publisherId: String,
    profileId: Int,
    adUnitId: String,
    templateType: POBNativeTemplateType
) {
    private var listener: POBNativeAdLoaderListener? = null

    fun setAdLoaderListener(listener: POBNativeAdLoaderListener?) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onFailedToLoad(this, POBError.noAds)
    }

    fun destroy() {
        listener = null
    }
}
