/*
 * Relays ExelBid banner results to a SheetHost. A load is reported to the host's load listener and
 * marks the host loaded. A failure hides the ExelBid view and then either reports the failure or
 * requests the next ad.
 */
package lib.page.core

import android.view.View
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnBannerAdListener
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class ExelBidBannerListener(private val bannerController: SheetHost, private val keyset: FirebaseOpenAdConfig.KeysetModel) : OnBannerAdListener {
    override fun onAdClicked() {

    }

    override fun onAdFailed(errorCode: ExelBidError, page: Int) {
        CLog.d("Exelbid onAdFailed : " + errorCode+", " + page)
        bannerController.binding?.exelbidView?.visibility = View.GONE

        // With no mediation result the failure goes to the load listener; otherwise the same
        // keyset is passed on to requestNextAd.
        if (bannerController.mediationResult == null) {
            bannerController.loadListener().onLoadFail(keyset)
        } else {
            bannerController.requestNextAd(keyset)
        }

    }

    override fun onAdLoaded() {
        CLog.d("Exelbid onAdLoaded")
        // The listener is notified before isLoaded is set, so during the call it still sees the
        // earlier value.
        bannerController.loadListener().onLoaded()
        bannerController.isLoaded = true
    }
}
