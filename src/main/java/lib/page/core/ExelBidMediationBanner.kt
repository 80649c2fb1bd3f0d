/*
 * Runs a banner waterfall over ExelBid, Kakao AdFit and Digital Turbine inside one container.
 * prepare reads the unit ids for an enabled config and marks the host initialized. loadBanner
 * creates one hidden view per network, wires each network's listener to this host and asks
 * ExelBidMediationHelper for an order over the three types. loadNextMediation then takes entries
 * one at a time from mediationOrder and starts the matching network's load, reporting no fill when
 * the queue is empty or unset. removeViews and destroy release the network objects and detach
 * their views.
 */
package lib.page.core

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.kakao.adfit.ads.ba.BannerAdView
import com.onnuridmc.exelbid.ExelBidAdView
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import java.util.ArrayList
import lib.page.core.util.CLog

class ExelBidMediationBanner(key: String, config: AdConfig2) : AdHost(key, config) {

    lateinit var exelbidView: ExelBidAdView
    var adFitBanner: BannerAdView? = null
    var digitalTurbineLayout: RelativeLayout? = null
    /**
     * Queue that loadNextMediation consumes through poll; loadBanner resets it to null, and while
     * it is null every call reports no fill.
     */
    var mediationOrder: MediationOrderResult? = null

    var exelBidAdUnitId = ""
    var adFitClientId = ""
    var dtAdUnitId = ""
    var dtAppId = ""

    var dtSpot: InneractiveAdSpot? = null
    var dtRequest: InneractiveAdRequest? = null
    var dtController: InneractiveAdViewUnitController? = null

    override fun loadBanner(container: ViewGroup) {
        super.loadBanner(container)
        this.container = container

        if (!isInit) {
            notifyFailed("NOT init SDK")
            return
        }

        mediationOrder = null

        exelbidView = ExelBidAdView(mActivity)
        exelbidView.setAdUnitId(exelBidAdUnitId)
        exelbidView.setAutoRefreshDisable()
        exelbidView.setAdListener(BannerExelBidListener(this))
        AdHost.addAdView(exelbidView, container)
        // Each network view is added to the container before it is set to GONE, so all three share
        // the container but start hidden.
        exelbidView.visibility = View.GONE

        adFitBanner = BannerAdView(mActivity)
        adFitBanner?.setClientId(adFitClientId)
        adFitBanner?.setAdListener(KakaoAdListener(this))
        AdHost.addAdView(adFitBanner, container)
        adFitBanner?.visibility = View.GONE

        /**
         * Digital Turbine
         */
        CLog.d("JHCHOI_AD", "createDigitalTurbine $dtAppId ")
        // The SDK is initialized again with dtAppId on every load, and the app's package name
        // serves as the user id.
        InneractiveAdManager.initialize(mActivity, dtAppId)
        val userId = AppContextHolder.getAppContext().packageName
        InneractiveAdManager.setUserId(userId)
        digitalTurbineLayout = RelativeLayout(mActivity).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dtRequest = InneractiveAdRequest(dtAdUnitId)
        dtSpot = InneractiveAdSpotManager.get().createSpot()
        dtController = InneractiveAdViewUnitController()
        dtSpot?.addUnitController(dtController)
        dtSpot?.setRequestListener(AdRequestListener(this))
        // The controller is attached to the spot; the request listener receives load results and
        // the events forwarder receives view events, and both report to this host.
        dtController!!.setEventsListener(SpotEventForwarder(this))
        AdHost.addAdView(digitalTurbineLayout, container)
        digitalTurbineLayout?.visibility = View.GONE

        // Exelbid Mediation
        val mediationOrder = listOf<MediationType?>(MediationType.EXELBID, MediationType.ADFIT, MediationType.DT)
        // The local list named mediationOrder shadows the field, so the field is not set here; the
        // helper receives an ArrayList copy in EXELBID, ADFIT, DT order.
        val arrayList = ArrayList(mediationOrder)
        ExelBidMediationHelper.requestMediation(
            mActivity, exelBidAdUnitId, arrayList, MediationLoadListener(this), MediationErrorListener(this)
        )
    }

    override val networkName: String get() {
        return "exelbid_banner"
    }

    override fun prepare(activity: BaseActivity2) {
        super.prepare(activity)

        if (AdConfigCheck.isEnabled(adConfig)) {
            exelBidAdUnitId = getAdKey("exelbid_banner_adunit_id")
            adFitClientId = getAdKey("adfit_banner_adunit_id")
            dtAdUnitId = getAdKey("digitalturbine_banner_adunit_id")
            dtAppId = getAdKey("digitalturbine_app_id")

            isInit = true
        }

        CLog.d("JHCHOI_AD", "dtAppId $dtAppId ")
        // Initialization here is skipped when no app id was read, whereas loadBanner initializes
        // with dtAppId without this check.
        if (dtAppId.isNotEmpty()) {
            InneractiveAdManager.initialize(mActivity, dtAppId)
        }

    }

    override fun destroy() {
        val view = this.adView

        // Only an ExelBid view held as adView is paused and destroyed here; the other network
        // objects are released in removeViews.
        if (view is ExelBidAdView) {
            view.onPause()
            view.destroy()
        }
        super.destroy()
    }

    override fun removeViews() {
        // Any exception, such as reading exelbidView before loadBanner created it, ends the
        // cleanup silently, and every removal after the failing step is skipped.
        try {
            exelbidView.destroy()
            adFitBanner?.destroy()
            dtSpot?.destroy()
            // Removes the ad view from the view hierarchy if it exists.
            if (container.indexOfChild(exelbidView) != -1) {
                container.removeView(exelbidView)
            }
            if (container.indexOfChild(adFitBanner!!) != -1) {
                container.removeView(adFitBanner)
            }
            if (container.indexOfChild(digitalTurbineLayout!!) != -1) {
                container.removeView(digitalTurbineLayout)
            }
        } catch (e: Exception) {
        }
    }

    fun loadNextMediation() {
        if (mediationOrder == null) {
            notifyFailed("MEDIATION NO FILL")
            return
        }
        try {
            val nextMediation = mediationOrder!!.poll()
            val mediationType = nextMediation?.first
            // An AdFit or DT entry whose key is empty falls to the last branch and recurses to the
            // next entry. For example, with an empty adFitClientId and a queue of ADFIT then DT,
            // the ADFIT entry is skipped and the DT request is made. A null entry or type ends
            // with no fill.
            if (mediationType != null) {
                if (mediationType == MediationType.EXELBID) {
                    exelbidView.loadAd()
                } else if (adFitClientId.isNotEmpty() && mediationType == MediationType.ADFIT) {
                    adFitBanner!!.loadAd()
                } else if (dtAdUnitId.isNotEmpty() && mediationType == MediationType.DT) {
                    // A spot that already holds an ad has its view unbound from
                    // digitalTurbineLayout before the new request.
                    if (dtSpot!!.isReady) {
                        dtController!!.unbindView(digitalTurbineLayout)
                    }
                    dtSpot!!.requestAd(dtRequest)
                } else {
                    loadNextMediation()
                }
            } else {
                notifyFailed("MEDIATION NO FILL")
            }
        } catch (e: Exception) {
        }
    }
}
