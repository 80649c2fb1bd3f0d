// Stand-in for Pangle banners (the SDK is not served): every load ends in the SDK's no-fill error,
// so no PAGBannerAd is ever made.
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View

class PAGBannerSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
        @JvmField val BANNER_W_300_H_250 = PAGBannerSize(300, 250)
    }
}

class PAGBannerRequest(val size: PAGBannerSize)

interface PAGBannerAdLoadListener {
    fun onAdLoaded(ad: PAGBannerAd?)
    fun onError(code: Int, message: String?)
}

interface PAGBannerAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

interface PAGBannerAd {
    val bannerView: View
    fun setAdInteractionListener(listener: PAGBannerAdInteractionListener?)
    fun destroy()

    companion object {
        const val NO_FILL = 20001

        @JvmStatic
        fun loadAd(placementId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            listener.onError(NO_FILL, "no ad")
    }
}
