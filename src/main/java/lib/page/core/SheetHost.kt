/*
 * Loads and shows AdDialog's full-screen banner from ExelBid, AdFit and DT. loadAd inflates the
 * ExelBid layout and builds the AdFit banner and the DT spot only when their keys are given. With
 * mediation 1 it asks ExelBid for a network order, and requestNextAd walks that order, each
 * failure stepping to the next network; any other mediation value loads ExelBid alone. Results
 * reach the dialog through loadListener, show attaches the layout, and release destroys every view
 * that was built.
 */
package lib.page.core

import android.view.LayoutInflater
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
import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.databinding.AppLayoutExelbidBannerFullMediationBinding
import lib.page.core.util.FirebaseOpenAdConfig.KeysetModel
import lib.page.core.util.ViewExtensions.onThrottleClick

/**
 * AdDialog's ExelBid banner module ("exelbid_mrec_full"), the host that ExelBidBannerListener,
 * FirebaseOpenAdListener (AdFit), InneractiveBannerListener (Digital Turbine), CloseDialogOnClick and
 * DismissSheetAction report to: ExelBid loads at once, or the ExelBid mediation order is followed
 * network by network, as BannerEventHandler does for AdFullDialog.
 */
class SheetHost(activity: BaseActivity2, dialog: AdDialog, duration: Long, action: String?) : AdMediationBase(activity, dialog, duration, action) {
    var binding: AppLayoutExelbidBannerFullMediationBinding? = null
    var mediationResult: MediationOrderResult? = null
    /**
     * Java code reads and writes it as loadedFlag; in this class, only the DT success callback
     * sets it.
     */
    @get:JvmName("loadedFlag") @set:JvmName("loadedFlag")
    var isLoaded = false
    private var adFitBanner: BannerAdView? = null
    private var spot: InneractiveAdSpot? = null
    private var spotRequest: InneractiveAdRequest? = null

    /**
     * sheetFragment, getAdDialog and getEventListener all return the same dialog.
     */
    fun sheetFragment() = dialog

    fun getAdDialog() = dialog

    fun getEventListener() = dialog

    fun loadListener() = loadListener

    override fun loadAd(keysetModel: KeysetModel) {
        // The ExelBid unit id falls back to mediation_key; without either, nothing is inflated and
        // the load fails at once.
        val unitId = keysetModel.keySet["ad_unit_id"] ?: keysetModel.keySet["mediation_key"]
            ?: return loadListener.onLoadFail(keysetModel)
        // Inflated without a parent; show adds it to the dialog's layout later.
        binding = AppLayoutExelbidBannerFullMediationBinding.inflate(LayoutInflater.from(activity), null, false)
        binding?.exelbidView?.setAdUnitId(unitId)
        binding?.exelbidView?.setAdListener(ExelBidBannerListener(this, keysetModel))
        // Without adfit_unit_id, adFitBanner stays null and requestNextAd skips the AdFit step.
        keysetModel.keySet["adfit_unit_id"]?.let {
            adFitBanner = BannerAdView(activity).apply {
                setClientId(it)
                setAdListener(FirebaseOpenAdListener(this@SheetHost, keysetModel))
            }
        }
        val appId = keysetModel.keySet["digi_app_id"]
        val spotId = keysetModel.keySet["digi_unit_id"]
        // The DT spot and request are built only when both ids are non-blank; otherwise the DT
        // step is skipped the same way.
        if (!appId.isNullOrBlank() && !spotId.isNullOrBlank()) {
            InneractiveAdManager.initialize(activity, appId)
            spotRequest = InneractiveAdRequest(spotId)
            val controller = InneractiveAdViewUnitController()
            controller.setEventsListener(InneractiveBannerListener(this))
            spot = InneractiveAdSpotManager.get().createSpot().apply {
                addUnitController(controller)
                setRequestListener(object : InneractiveAdSpot.RequestListener {
                    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
                        isLoaded = true
                        loadListener.onLoaded()
                    }

                    // Moves on to the next network; if no order was fetched, poll has nothing to
                    // give and the load fails.
                    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot, errorCode: InneractiveErrorCode) =
                        requestNextAd(keysetModel)
                })
            }
        }
        // Only mediation 1 follows an ordered list; any other value loads ExelBid alone.
        if (keysetModel.mediation != 1) {
            binding?.exelbidView?.loadAd()
            return
        }
        ExelBid.getMediationData(activity, unitId, arrayListOf(MediationType.EXELBID, MediationType.ADFIT, MediationType.DT),
            object : OnMediationOrderResultListener {
                override fun onMediationFail(code: Int, message: String?) = loadListener.onLoadFail(keysetModel)

                override fun onMediationOrderResult(result: MediationOrderResult) {
                    // The order is kept so that the failure callbacks can keep polling it.
                    mediationResult = result
                    requestNextAd(keysetModel)
                }
            })
    }

    /** Tries the next network of the order; a used-up order fails the load. */
    fun requestNextAd(keyset: KeysetModel) {
        // poll removes the head, so each call advances one step. Example: the order is ADFIT,
        // EXELBID and no AdFit banner was built; the first call takes ADFIT, finds adFitBanner
        // null and recurses, and the second call takes EXELBID and loads it.
        when (mediationResult?.poll()?.first) {
            MediationType.EXELBID -> binding?.exelbidView?.loadAd()
            MediationType.ADFIT -> adFitBanner?.loadAd() ?: requestNextAd(keyset)
            MediationType.DT -> spot?.requestAd(spotRequest) ?: requestNextAd(keyset)
            else -> loadListener.onLoadFail(keyset)
        }
    }

    /** An AdFit failure has been reported to the dialog; the AdFit banner is dropped. */
    fun handleLoadFail(model: KeysetModel) {
        // Clearing the field makes a later ADFIT step in the order fall through to the next
        // network.
        adFitBanner?.destroy()
        adFitBanner = null
    }

    override fun isAdLoaded() = isLoaded

    override fun show(layout: RelativeLayout) {
        // If loadAd returned before inflating, show does nothing.
        val root = binding?.root ?: return
        // The AdFit banner goes beside the ExelBid view; the parent check keeps a repeated show
        // from adding it twice.
        adFitBanner?.let { if (it.parent == null) (binding?.exelbidView?.parent as? ViewGroup)?.addView(it) }
        binding?.adClose?.onThrottleClick(CloseDialogOnClick(this))
        binding?.progressCloseBtn?.onThrottleClick(DismissSheetAction(this))
        // -1 is MATCH_PARENT, so the banner layout fills the dialog's layout in both directions.
        layout.addView(root, RelativeLayout.LayoutParams(-1, -1))
    }

    /**
     * Each view is null-checked, so release also works after a load that built only some of them.
     */
    override fun release() {
        binding?.exelbidView?.destroy()
        adFitBanner?.destroy()
        spot?.destroy()
    }
}
