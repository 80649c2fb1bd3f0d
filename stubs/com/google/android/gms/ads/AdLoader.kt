// Stand-in for com.google.android.gms.ads.AdLoader of play-services-ads 20+ (19.0.1 lacks
// forNativeAd and the nativead package). Replaces the 19.0.1 class. Ad services are not rebuilt:
// every load ends in the listener's no-fill error.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(private val adUnitId: String, private val listener: AdListener?) {
    var isLoading = false
        private set

    class Builder(private val context: Context, private val adUnitId: String) {
        private var listener: AdListener? = null

        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, listener)
    }

    fun loadAd(request: AdRequest) = loadAds(request, 1)

    fun loadAds(request: AdRequest, count: Int) {
        listener?.onAdFailedToLoad(LoadAdError.noFill())
    }
}
