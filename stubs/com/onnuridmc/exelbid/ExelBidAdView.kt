// Stand-in for the ExelBid banner view (the ExelBid SDK is not served; ad services are not rebuilt):
// an empty view whose loads always fail, so the mediation moves on.
package com.onnuridmc.exelbid

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnBannerAdListener

class ExelBidAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface AdListener {
        fun onAdFailedToLoad(adView: ExelBidAdView?)
        fun onAdLoaded(adView: ExelBidAdView?)
    }

    private var listener: AdListener? = null
    private var bannerListener: OnBannerAdListener? = null
    private var unitId: String? = null

    fun setAdUnitId(id: String?) {
        unitId = id
    }

    fun setTestMode(test: Boolean) {}

    fun setAutoRefreshDisable() {}

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun setAdListener(listener: OnBannerAdListener) {
        bannerListener = listener
    }

    fun loadAd() {
        listener?.onAdFailedToLoad(this)
        bannerListener?.onAdFailed(ExelBidError.NO_FILL, 0)
    }

    fun onPause() {}

    fun destroy() {
        listener = null
        bannerListener = null
    }

    fun onDestroy() = destroy()
}
