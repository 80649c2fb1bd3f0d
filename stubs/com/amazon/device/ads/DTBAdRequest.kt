// Stand-in for Amazon APS (Amazon Publisher Services; the SDK is not served, ad services are not
// rebuilt): every bid request ends in the SDK's no-fill failure, so no DTBAdResponse is ever made.
package com.amazon.device.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class AdError(val code: Code, val message: String) {
    enum class Code { NO_FILL, NETWORK_ERROR }
}

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

/** A won bid (never made here). */
class DTBAdResponse(val bidInfo: String, val pricePoint: String)

class DTBAdSize(val width: Int, val height: Int, val slotUuid: String)

class DTBAdRequest {
    private val sizes = ArrayList<DTBAdSize>()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes.addAll(sizes)
    }

    fun loadAd(callback: DTBAdCallback) = callback.onFailure(AdError(AdError.Code.NO_FILL, "no bid"))
}

object SDKUtilities {
    @JvmStatic
    fun getPricePoint(response: DTBAdResponse) = response.pricePoint

    @JvmStatic
    fun getBidInfo(response: DTBAdResponse) = response.bidInfo
}

interface DTBAdBannerListener {
    fun onAdLoaded(view: View)
    fun onAdFailed(view: View)
    fun onAdClicked(view: View)
    fun onAdLeftApplication(view: View)
    fun onAdOpen(view: View)
    fun onAdClosed(view: View)
    fun onImpressionFired(view: View)
}

/** The view a won bid's creative is fetched into; with no bid nothing is fetched. */
class DTBAdView(context: Context, private val listener: DTBAdBannerListener) : FrameLayout(context) {
    fun fetchAd(bidInfo: String) = listener.onAdFailed(this)
}
