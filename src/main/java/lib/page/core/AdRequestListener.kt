/*
 * Reports the result of a banner ad request back to its ExelBidMediationBanner host. A failed
 * request is logged with its error code and moves the host on to the next mediation source. A
 * successful one shows the host's layout only when the spot is ready.
 */
package lib.page.core

import android.view.View
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class AdRequestListener(val host: ExelBidMediationBanner) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        CLog.d("DigiralTurbine   onFail")
        EventLogger.sendEventLog("exelbid_b_med_error_dt", inneractiveErrorCode.toString())

        host.loadNextMediation()
    }

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        CLog.d("DigiralTurbine   onLoaded")
        // A success whose spot is not ready is handled like a failure, so the mediation chain
        // still advances.
        if (host.dtSpot!!.isReady) {
            val dt = host.digitalTurbineLayout
            host.view = dt
            host.dtController!!.bindView(dt)
            dt!!.visibility = View.VISIBLE
            host.onAdShown()
        } else {
            host.loadNextMediation()
        }
    }
}
