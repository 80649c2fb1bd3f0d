/*
 * Receives the Fyber ad view events for a banner ad spot and passes only clicks on to the wrapped
 * MediationBannerAd. Each click is logged first. Impression, browser close, external app, error,
 * expand, resize and collapse events are accepted but ignored, so a MediationBannerAd sees none of
 * them.
 */
package lib.page.core

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import lib.page.core.util.CLog

class BannerAdListener2(val interstitialAdListener: MediationBannerAd) : InneractiveAdViewEventsListener {
    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        CLog.d("JDOE_RECT_AD",  "BannerExelBid   onClick")
        // This forwarded click is the only thing the mediation side ever learns from this
        // listener.
        interstitialAdListener.onAdClicked()
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
    }

    override fun onAdExpanded(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdResized(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdCollapsed(inneractiveAdSpot: InneractiveAdSpot) {
    }

}
