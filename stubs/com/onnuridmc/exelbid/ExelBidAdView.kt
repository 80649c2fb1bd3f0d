// Stand-in for the ExelBid banner view (the ExelBid SDK is not served; ad services are not rebuilt):
// an empty view whose loads always fail, so the mediation moves on.
package com.onnuridmc.exelbid

import android.content.Context
import android.widget.FrameLayout

class ExelBidAdView(context: Context) : FrameLayout(context) {
    interface AdListener {
        fun onAdFailedToLoad(adView: ExelBidAdView?)
        fun onAdLoaded(adView: ExelBidAdView?)
    }

    private var listener: AdListener? = null
    private var unitId: String? = null

    fun setAdUnitId(id: String?) {
        unitId = id
    }

    fun setAutoRefreshDisable() {}

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onAdFailedToLoad(this)
    }

    fun onPause() {}

    fun destroy() {
        listener = null
    }
}
