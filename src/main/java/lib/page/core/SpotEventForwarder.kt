/*
 * Receives ad-view events from an Inneractive ad spot for an ExelBid mediation banner and forwards
 * only clicks, logging each one and calling the owner's notifyAdClicked. Impression, browser,
 * external app, error, expand, collapse and resize events have empty bodies, so the owner never
 * hears of them.
 */
package lib.page.core

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import lib.page.core.util.CLog

class SpotEventForwarder(val owner: ExelBidMediationBanner) : InneractiveAdViewEventsListener {
    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        CLog.d("BannerExelBid   onClick")
        owner.notifyAdClicked()
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
    }

    /**
     * A display error is not passed on to the owner.
     */
    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
    }

    override fun onAdExpanded(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdCollapsed(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdResized(inneractiveAdSpot: InneractiveAdSpot) {
    }
}
