/*
 * Loads a banner through one of three ad networks, in an order given by ExelBid mediation data.
 * requestAd builds an ExelBid view, an AdFit view and a Digital Turbine spot with its container,
 * adds all three hidden to the parent, then asks for the mediation order. loadNextMediation loads
 * the next network in that order, and each network's failure callback calls it again, so the order
 * is walked until one loads or it runs out. attachActivity must run before requestAd, since it
 * reads the unit ids and sets the flag requestAd checks.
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
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.kakao.adfit.ads.ba.BannerAdView
import com.onnuridmc.exelbid.ExelBid
import com.onnuridmc.exelbid.ExelBidAdView
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import lib.page.core.util.CLog
import java.util.ArrayList
import java.util.Arrays

class MediationBannerAd(key: String, keySetConfig: AdConfig3.KeysetConfig) :
    AbstractRectAd(key, keySetConfig) {
    // ExelBid
    lateinit var exelbidView: ExelBidAdView
    /**
     * Read in attachActivity only when HashUtils.checkOnce(adId) returns true; otherwise it keeps
     * its previous value.
     */
    var exelbidUnitId: String? = ""

    // ADFIT
    var adFitView: BannerAdView? = null
    /**
     * A null or empty value makes loadNextMediation skip AdFit; dtUnitId works the same way for
     * DT, while the ExelBid branch does not check its id.
     */
    var adFitUnitId: String? = ""

    // DIGITAL TURBINE
    var dtSpot: InneractiveAdSpot? = null
    var dtUnitId: String? = ""
    var dtAppId: String? = ""
    var dtContainer: RelativeLayout? = null
    var dtRequest: InneractiveAdRequest? = null
    var dtController: InneractiveAdViewUnitController? = null

    /**
     * Queue of networks from the last mediation response; it is null until onResponse, and
     * loadNextMediation treats null as no fill.
     */
    var mediationResult: MediationOrderResult? = null

    override fun requestAd(parent: ViewGroup?) {
        // Views and the spot from an earlier request are destroyed and removed from the old container.
        release()
        super.requestAd(parent)
        this.container = parent

        // destroyed is set true only in attachActivity once the unit ids are read, so a request
        // before that fails at once.
        if (!destroyed) {
            onFail("NOT init SDK")
            return
        }

        // Cleared so that a failure before the new response ends as no fill instead of reusing the
        // old order.
        mediationResult = null

        // ExelBid
        exelbidView = ExelBidAdView(getActivity())
        exelbidView.setAdUnitId(exelbidUnitId)
        exelbidView.setAutoRefreshDisable()
        exelbidView.setAdListener(object : ExelBidAdView.AdListener {
            override fun onAdFailedToLoad(adView: ExelBidAdView?) {
                loadNextMediation()
            }

            override fun onAdLoaded(adView: ExelBidAdView?) {
                onLoad(adView!!)
            }

        })
        addCentered(exelbidView, container!!)
        // All three views are added up front but kept GONE; only the network that loads passes its
        // view to onLoad.
        exelbidView.visibility = View.GONE

        // ADFIT
        adFitView = BannerAdView(getActivity()).apply {
            setClientId(adFitUnitId)
        }
        adFitView?.setAdListener(object : BannerAdView.OnAdListener {
            override fun onAdClicked() {
                // 배너가 클릭되었을 때 호출됩니다.

            }

            override fun onAdLoaded() {
                onLoad(adFitView!!)
            }

            override fun onAdFailed(errorCode: Int) {
                // 배너를 불러오는데 실패했을 때 호출됩니다.
                loadNextMediation()
            }

        })
        addCentered(adFitView!!, container!!)
        adFitView?.visibility = View.GONE

        // DIGITAL TURBINE
        CLog.d("JHCHOI_RECT_AD", "createDigitalTurbine $dtAppId ")
        // Digital Turbine is initialized here with the current app id even when attachActivity
        // already did so.
        InneractiveAdManager.initialize(getActivity(), dtAppId)
        InneractiveAdManager.setUserId(AppContextHolder.getAppContext().packageName)
        dtContainer = RelativeLayout(getActivity()).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }
        dtRequest = InneractiveAdRequest(dtUnitId)
        dtSpot = InneractiveAdSpotManager.get().createSpot()
        dtController = InneractiveAdViewUnitController()
        dtSpot?.addUnitController(dtController)
        dtSpot?.setRequestListener(object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
                CLog.d("inneractive", "Request succeeded")
                // A successful DT request reports the container, not a view handed back by the
                // SDK.
                onLoad(dtContainer!!)
            }

            override fun onInneractiveFailedAdRequest(
                spot: InneractiveAdSpot?,
                errorCode: InneractiveErrorCode?
            ) {
                CLog.d("inneractive", "Request failed")
                loadNextMediation()
            }

        })
        // DT unit events are forwarded to BannerAdListener2 together with this ad.
        dtController!!.setEventsListener(BannerAdListener2(this))
        addCentered(dtContainer!!, container!!)
        dtContainer?.visibility = View.GONE

        // Mediation
        ExelBid.getMediationData(
            getActivity(),
            exelbidUnitId,
            ArrayList(
                Arrays.asList(
                    MediationType.EXELBID,
                    MediationType.ADFIT,
                    MediationType.DT
                )
            ),
            object : MediationListener {
                // The order arrives asynchronously, so the first network is loaded only after the
                // order is stored.
                override fun onResponse(result: MediationOrderResult) {
                    mediationResult = result
                    loadNextMediation()
                }

                override fun onFail(errorCode: Int) {
                    // A failure to get mediation data ends the request, with the numeric error
                    // code passed as text.
                    onFail(errorCode.toString())
                }

            })
    }

    override fun attachActivity(two: BaseActivity2?) {
        super.attachActivity(two)

        // Unit ids are read and the request flag is set only when this check returns true; on
        // other calls the earlier ids stay in place.
        val shouldPre = HashUtils.checkOnce(adId)
        if (shouldPre) {
            exelbidUnitId = resolveString("exelbid_banner_adunit_id")
            adFitUnitId = resolveString("adfit_banner_adunit_id")
            dtUnitId = resolveString("digitalturbine_banner_adunit_id")
            dtAppId = resolveString("digitalturbine_app_id")
            destroyed = true
        }

        CLog.d("JHCHOI_AD", "dtAppId $dtAppId ")
        // An empty app id skips initialization here, but requestAd initializes again regardless.
        if (!dtAppId.isNullOrEmpty()) {
            InneractiveAdManager.initialize(getActivity(), dtAppId)
        }
    }

    /**
     * Takes the head of the mediation order and loads that network. Example: for the order [ADFIT,
     * DT] with adFitUnitId empty, ADFIT is polled, falls to else and recurses, and DT is
     * requested. If DT then fails, its listener calls here again, poll yields null and the request
     * ends as MEDIATION NO FILL. Any exception also ends as a failure.
     */
    fun loadNextMediation() {
        try {
            if (mediationResult == null) {
                onFail("MEDIATION NO FILL")
            } else {
                val item = mediationResult!!.poll()
                val first = item?.first
                if (first != null) {
                    when {
                        first == MediationType.EXELBID -> {
                            exelbidView.loadAd()
                        }

                        // A null or empty unit id skips to the next entry.
                        !adFitUnitId.isNullOrEmpty() && first == MediationType.ADFIT -> {
                            adFitView!!.loadAd()
                        }

                        !dtUnitId.isNullOrEmpty() && first == MediationType.DT -> {
                            // A spot still holding a ready ad has the container unbound from its
                            // controller before the new request.
                            if (dtSpot!!.isReady) {
                                dtController!!.unbindView(dtContainer)
                            }
                            dtSpot!!.requestAd(dtRequest)
                        }

                        else -> {
                            // try next Mediation
                            loadNextMediation()
                        }
                    }
                } else {
                    // last Mediation failed
                    onFail("MEDIATION NO FILL")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFail("ERROR : ${e.message}")
        }
    }

    override fun hide() {
        val curView = this.view
        // Only an ExelBid view held by the base class is paused and destroyed here before the base
        // hide runs.
        if (curView is ExelBidAdView) {
            curView.onPause()
            curView.destroy()
        }
        super.hide()
    }

    /**
     * Destroys all three networks, then detaches their views from the container. Before the first
     * request exelbidView is unset, so the first line throws and the empty catch ends the call. A
     * throw on any line skips the steps after it.
     */
    override fun release() {
        try {
            exelbidView.destroy()
            adFitView?.destroy()
            dtSpot?.destroy()
            container?.also {
                if (it.indexOfChild(exelbidView) != -1) it.removeView(exelbidView)
                if (it.indexOfChild(adFitView!!) != -1) it.removeView(adFitView)
                if (it.indexOfChild(dtContainer!!) != -1) it.removeView(dtContainer)
            }
        } catch (e: Exception) {
        }
    }
}
