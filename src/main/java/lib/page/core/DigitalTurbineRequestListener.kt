package lib.page.core

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import lib.page.core.util.FirebaseOpenAdConfig

/** The Digital Turbine (Fyber) request of an ExelBid full-screen banner: a fill shows it, a failure tries the next network of the order. */
class DigitalTurbineRequestListener(
    private val handler: BannerEventHandler,
    private val model: FirebaseOpenAdConfig.KeysetModel
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) = handler.dialog.onLoaded(model)

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot, errorCode: InneractiveErrorCode) =
        BannerEventHandler.loadNextMediation(handler, model)
}
