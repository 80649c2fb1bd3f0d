// Stand-in for the Kakao AdFit banner view (the SDK is not served; ad services are not rebuilt):
// an empty view whose loads always fail.
package com.kakao.adfit.ads.ba

import android.content.Context
import android.widget.FrameLayout

class BannerAdView(context: Context) : FrameLayout(context) {
    interface OnAdListener {
        fun onAdClicked()
        fun onAdLoaded()
        fun onAdFailed(errorCode: Int)
    }

    private var listener: OnAdListener? = null
    private var client: String? = null

    fun setClientId(id: String?) {
        client = id
    }

    fun setAdListener(listener: OnAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onAdFailed(NO_AD)
    }

    fun destroy() {
        listener = null
    }

    companion object {
        const val NO_AD = 302
    }
}
