/*
 * Hosts an ExelBid banner ad. `init` reads the ad unit id and sets `initialized` when the ad
 * config is enabled. On its first call, `attach` creates the ad view with auto refresh off, adds
 * it to the container and remembers that container. Every `attach` call then loads an ad. Pausing
 * both pauses and destroys the view.
 */
package lib.page.core

import android.util.Log
import android.view.ViewGroup
import com.onnuridmc.exelbid.ExelBidAdView
import lib.page.core.util.CLog

class ExelBidBanner(key: String, config: KeysetConfig) : AdHost(key, config) {

    var adUnitId: String = ""

    override fun attach(container: ViewGroup) {
        super.attach(container)
        // If `init` did not set the flag, an error is reported and nothing is loaded.
        if (!initialized) {
            reportError("NOT init SDK")
            return
        }
        if (adView == null) {
            Log.i("PAGE_APP", "BannerExelBid try to attach()!!")
            // The id is read again from the keys rather than taken from the value stored by
            // `init`.
            adUnitId = getAdKey("exelbid_banner_adunit_id")
            CLog.i("BannerExelBid mBannerKey   $adUnitId")

            val exelBidAdView = ExelBidAdView(context)
            adView = exelBidAdView
            exelBidAdView.setAdUnitId(adUnitId)
            // With auto refresh off, new ads come only from the `loadAd` call at the end of each
            // `attach`.
            exelBidAdView.setAutoRefreshDisable()
            exelBidAdView.setAdListener(BannerExelBidListener(this))

            attachBanner(exelBidAdView, container)
            this.container = container
        }
        (adView as ExelBidAdView).loadAd()
    }

    override fun key(): String {
        return "exelbid_banner"
    }

    override fun init(activity: BaseActivity2) {
        super.init(activity)

        if (AdConfigCheck.isEnabled(adConfig)) {
            adUnitId = getAdKey("exelbid_banner_adunit_id")
            initialized = true
        }
    }

    override fun onPause() {
        (adView as? ExelBidAdView)?.apply {
            onPause()
            destroy()
        }
        super.onPause()
    }

    override fun destroy() {
        (adView as? ExelBidAdView)?.destroy()
    }
}
