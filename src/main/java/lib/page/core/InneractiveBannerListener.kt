/*
 * Relays Inneractive banner events to the owning SheetHost: a click logs and calls onClick on the
 * owner's event listener. Every other callback, including display errors, impressions and
 * expansion changes, is left empty.
 */
package lib.page.core

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import lib.page.core.util.CLog

class InneractiveBannerListener(@JvmField val owner: SheetHost) : InneractiveAdViewEventsListener {
    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        CLog.d("BannerExelBid   onClick")
        owner.getEventListener().onClick()
    }

    /**
     * Display errors are not passed on, so this listener gives the owner no report of them.
     */
    override fun onAdEnteredErrorState(inneractiveAdSpot: InneractiveAdSpot, adDisplayError: InneractiveUnitController.AdDisplayError) {
    }

    override fun onAdExpanded(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdCollapsed(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdResized(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }
}
