// Stand-in for the Cauly banner (the SDK is not served; ad services are not rebuilt): an empty view
// whose every request ends in the SDK's no-ad failure.
package com.fsn.cauly

import android.content.Context
import android.widget.FrameLayout

interface CaulyAdViewListener {
    fun onReceiveAd(adView: CaulyAdView, isChargeableAd: Boolean)
    fun onFailedToReceiveAd(adView: CaulyAdView, errorCode: Int, errorMsg: String)
    fun onShowLandingScreen(adView: CaulyAdView)
    fun onCloseLandingScreen(adView: CaulyAdView)
}

class CaulyAdView(context: Context, val appCode: String?) : FrameLayout(context) {
    private var listener: CaulyAdViewListener? = null
    var paused = false
        private set

    fun setAdViewListener(listener: CaulyAdViewListener?) {
        this.listener = listener
    }

    fun reload() {
        paused = false
        listener?.onFailedToReceiveAd(this, NO_FILLED_AD, "No filled AD")
    }

    fun pause() {
        paused = true
    }

    fun destroy() {
        listener = null
    }

    companion object {
        const val NO_FILLED_AD = 200
    }
}
