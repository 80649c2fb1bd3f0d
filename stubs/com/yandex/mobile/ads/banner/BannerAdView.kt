// Stand-in for the Yandex Mobile Ads banner (the SDK is not served): an empty view whose loads end
// in the SDK's no-fill error.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun stickySize(context: Context, width: Int) = BannerAdSize(width, 50)

        @JvmStatic
        fun fixedSize(context: Context, width: Int, height: Int) = BannerAdSize(width, height)
    }
}

class BannerAdView(context: Context) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null
    var adUnitId: String? = null
        private set

    fun setAdSize(size: BannerAdSize) {}

    fun setAdUnitId(id: String?) {
        adUnitId = id
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    /**
     * Ignores the request and fails at once with no fill, whereas the Yandex banner loads over the
     * network and calls back later.
     */
    fun loadAd(request: AdRequest) {
        listener?.onAdFailedToLoad(AdRequestError.noFill)
    }

    fun destroy() {
        listener = null
    }
}
