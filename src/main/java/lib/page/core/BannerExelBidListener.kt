/*
 * Passes ExelBid banner events to the owning AdHost: a click is reported, a failure is logged,
 * hides the banner and triggers failure handling, and a load shows the banner and notifies.
 */
package lib.page.core

import android.view.View
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnBannerAdListener
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class BannerExelBidListener(val owner: AdHost) : OnBannerAdListener {

    override fun onAdClicked() {
        CLog.d("BannerExelBid   onClick")
        owner.notifyClick()
    }

    override fun onAdFailed(error: ExelBidError, statusCode: Int) {
        EventLogger.sendEventLog("exelbid_b_med_error", error?.errorMessage)
        owner.bannerView().visibility = View.GONE
        owner.handleLoadFailure()
    }

    override fun onAdLoaded() {
        CLog.d("BannerExelBid   onLoaded")
        // The banner is stored as currentView before it is made visible and before notifyLoaded
        // runs, so anything that notifyLoaded reaches sees the loaded banner.
        owner.currentView = owner.bannerView()
        owner.bannerView().visibility = View.VISIBLE
        owner.notifyLoaded()
    }
}
