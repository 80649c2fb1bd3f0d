/*
 * Passes banner clicks from the ad view to the handler's listener, along with the keyset supplied
 * when this listener was built. Every other view event has an empty body and is ignored, including
 * impressions, resizing and display errors.
 */
package lib.page.core

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class BannerEventListener(
    val bannerHost: BannerEventHandler,
    val keyset: FirebaseOpenAdConfig.KeysetModel
) : InneractiveAdViewEventsListener {
    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        CLog.d("BannerExelBid   onClick")

        // The keyset comes from the constructor, not from the ad spot, so the listener receives
        // whichever configuration this instance was created with.
        bannerHost.listener.onClick(keyset)
    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdExpanded(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdResized(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdCollapsed(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
    }
}
