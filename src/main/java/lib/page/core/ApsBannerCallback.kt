/*
 * Handles the result of an APS banner bid: a failure passes the SDK error message to the host's h,
 * and a success builds a DTBAdView from the bid info and starts its fetch.
 */
package lib.page.core

import android.view.ViewGroup
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import lib.page.core.util.CLog

class ApsBannerCallback(val banner: BannerAdHost, val container: ViewGroup) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        banner.h(adError.message)
        CLog.e("BANNERAPS", "onFailure : ${adError.message} : ${banner.e}, $banner")
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        CLog.d("DEV_AD", "BannerAPS onSuccess()")
        SDKUtilities.getPricePoint(dtbAdResponse)
        val bidInfo: String = SDKUtilities.getBidInfo(dtbAdResponse)
        CLog.d("BANNERAPS", "BIDINFO :: \n${bidInfo}")

        val dtbAdView = DTBAdView(banner.e, ApsBannerListener(banner, container))
        dtbAdView.fetchAd(bidInfo)
        // ApsBannerListener reads a in onAdLoaded and onAdFailed, and does nothing in either
        // callback while it is null.
        banner.a = dtbAdView
    }
}
