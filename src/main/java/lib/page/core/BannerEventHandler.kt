/*
 * Loads a full-screen banner for AdFullDialog from ExelBid and, when keyed, from an Inneractive
 * spot, then shows whichever source is ready. load inflates one binding and configures the ExelBid
 * view and the optional Inneractive spot. It then either loads ExelBid directly (mediation 0) or
 * asks ExelBid for a network order (mediation 1), which the companion walks one entry at a time;
 * loadNextMediation lets code outside the companion advance that order. isReady gates show, which
 * moves the binding root into the caller's layout, and destroy releases both SDK objects, with
 * failures reported through dialog.onLoadFail.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.onnuridmc.exelbid.ExelBid
import com.onnuridmc.exelbid.ExelBidAdView
import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import java.util.ArrayList
import java.util.Arrays
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.AppLayoutExelbidBannerFullMediationBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig.KeysetModel
import lib.page.core.util.ViewExtensions.onThrottleClick

class BannerEventHandler(val context: Context, val dialog: AdFullDialog) : AdBase() {
    /**
     * Remaining mediation order; each handleMediationResult call polls one entry off it, so it
     * shrinks as networks are tried.
     */
    var mediationOrder: MediationOrderResult? = null
    /**
     * Network currently being requested, taken from the most recently polled entry.
     */
    var mediationType: MediationType? = null
    /**
     * Inflated anew on every load call; show and the DT branch read their containers from it.
     */
    var binding: AppLayoutExelbidBannerFullMediationBinding? = null
    var exelbidView: ExelBidAdView? = null
    /**
     * Read by isReady and show to decide whether the ExelBid view counts as loaded and is
     * displayed.
     */
    var isVisible = false

    // The names ExelBidBannerListener2 reads: the dialog it reports to, the loaded flag, the ExelBid
    // view and the mediation order.
    val listener get() = dialog
    /**
     * Delegates to isVisible, so reading or writing loaded is the same as reading or writing
     * isVisible.
     */
    var loaded by ::isVisible
    val bannerView get() = exelbidView
    val mediationResult get() = mediationOrder

    var digitalTurbineSpot: InneractiveAdSpot? = null
    var digitalTurbineRequest: InneractiveAdRequest? = null
    var digitalTurbineController: InneractiveAdViewUnitController? = null

    /**
     * Either SDK object may be null when load never created it, hence the safe calls.
     */
    override fun destroy() {
        CLog.w("JDI_LOG", "Exelbid NativeFull Med Destroy")
        exelbidView?.onDestroy()
        digitalTurbineSpot?.destroy()
    }

    /**
     * Either source alone is enough: a flagged ExelBid banner or an Inneractive spot that reports
     * an ad.
     */
    override fun isReady(): Boolean {
        return isVisible || digitalTurbineSpot?.isReady == true
    }

    override fun load(model: KeysetModel) {
        CLog.d("JDI_LOG", "Init : $model")
        val context = context

        // Inflated without a parent; show attaches the root later.
        binding = AppLayoutExelbidBannerFullMediationBinding.inflate(LayoutInflater.from(context), null, false)
        // A 300x250 size uses the MREC view; any other size uses the regular banner view.
        exelbidView = if(model.adSize == "300x250"){
            binding?.exelbidMrecView
        } else {
            binding?.exelbidView
        }
        // ad_unit_id wins over mediation_key; when both are absent the run branch below reports a
        // load failure.
        val mediationKey = model.keySet["ad_unit_id"] as String? ?: model.keySet["mediation_key"] as String?
        mediationKey?.let {
            CLog.i("MediKey : $it")
            exelbidView?.setTestMode(false)
            exelbidView?.setAdUnitId(it)
            exelbidView?.setAdListener(ExelBidBannerListener2(this, model))
            // Mediation 0 loads ExelBid at once, mediation 1 waits for the order below, and any
            // other value loads nothing here.
            if (model.mediation == 0) {
                exelbidView?.loadAd()
            }

            val appId: String? = model.keySet["digi_app_id"] as String?
            val unitId: String? = model.keySet["digi_unit_id"] as String?

            if (!appId.isNullOrBlank() && !unitId.isNullOrBlank()) {
                CLog.d("DEV_AD", "createDigitalTurbine $appId $unitId")
                InneractiveAdManager.initialize(context, appId)
                InneractiveAdManager.setUserId(AppConfig.getAppContext().packageName)

                digitalTurbineRequest = InneractiveAdRequest(unitId)
                digitalTurbineSpot = InneractiveAdSpotManager.get().createSpot()
                val controller = InneractiveAdViewUnitController()
                digitalTurbineController = controller
                digitalTurbineSpot?.addUnitController(controller)
                // Request results go to DigitalTurbineRequestListener and view events to
                // BannerEventListener, both holding this handler and the model.
                digitalTurbineSpot?.setRequestListener(DigitalTurbineRequestListener(this, model))
                digitalTurbineController?.setEventsListener(BannerEventListener(this, model))
            }

            if (model.mediation == 1) {
                // The order is requested for three networks: EXELBID, ADFIT and DT.
                ExelBid.getMediationData(context, it,
                    ArrayList(Arrays.asList(MediationType.EXELBID, MediationType.ADFIT, MediationType.DT)),
                    object : OnMediationOrderResultListener {
                        override fun onMediationFail(errorCode: Int, errorMessage: String) {
                            CLog.e("Mediation Fail : $errorCode, $errorMessage")
                            dialog.onLoadFail(model)
                        }

                        override fun onMediationOrderResult(result: MediationOrderResult) {
                            CLog.d("DEV_AD", "Exelbid onMediationOrderResult")
                            // An empty order is treated like a failed mediation call.
                            if (result.size > 0) {
                                mediationOrder = result
                                handleMediationResult(this@BannerEventHandler, model)
                            } else {
                                dialog.onLoadFail(model)
                            }
                        }
                    }
                )
            }
        } ?: run {
            CLog.w("key is null")
            dialog.onLoadFail(model)
        }
    }

    companion object {
        /**
         * Public entry to the private step below, so the stored order can be advanced from outside
         * the companion.
         */
        fun loadNextMediation(handler: BannerEventHandler, model: KeysetModel) = handleMediationResult(handler, model)

        private fun handleMediationResult(
            handler: BannerEventHandler,
            model: KeysetModel
        ) {
            // Running out of entries ends the attempt: an order of [ADFIT] polls ADFIT, recurses,
            // finds size 0 and calls onLoadFail.
            if (handler.mediationOrder == null || handler.mediationOrder?.size == 0) {
                handler.dialog.onLoadFail(model)
                return
            }

            CLog.d("JDI_LOG", "Mediation List size :: ${handler.mediationOrder?.size}")
            // poll removes the head, so repeated calls walk the order from the front.
            val pair = handler.mediationOrder?.poll()
            handler.mediationType = pair?.first as MediationType?

            CLog.d("JDI_LOG", "CurrentMediation Type : ${handler.mediationType}")
            if (handler.mediationType != null) {
                CLog.d("JDI_LOG", "${handler.mediationType} :: Request...")
                when(handler.mediationType){
                    // No request is made for ADFIT. The next entry in the order is tried instead.
                    MediationType.ADFIT -> {
                        handleMediationResult(handler, model)
                    }
                    MediationType.EXELBID -> { handler.exelbidView?.loadAd() }
                    MediationType.DT -> {
                        // When the spot already holds an ad, the controller is unbound from the
                        // banner container before a new ad is requested.
                        if (handler.digitalTurbineSpot?.isReady == true) {
                            handler.digitalTurbineController?.unbindView(
                                handler.binding?.digitalTurbineContainer?.banner
                            )
                        }
                        handler.digitalTurbineSpot?.requestAd(handler.digitalTurbineRequest)
                    }
                    else -> {
                        CLog.d("JDI_LOG", "${handler.mediationType} :: Not Setting...")
                        handler.dialog.onLoadFail(model)
                    }
                }
            }
        }
    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {
        // Nothing is attached when neither source is ready.
        if (isReady()) {
            binding?.adClose?.onThrottleClick { dialog.dismiss() }
            binding?.progressCloseBtn?.onThrottleClick { dialog.dismiss() }

            try {
                // The root is removed from any earlier parent first, because addView throws when a
                // view already has one; removeAllViews also clears that parent's other children.
                binding?.root?.parent?.let {
                    (it as ViewGroup).removeAllViews()
                }
            } catch (e: Exception) { AppLog.e(e, e) }

            layout.addView(binding?.root, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

            // The ExelBid view is hidden unless flagged, so a DT-only result shows just the DT
            // container.
            exelbidView?.visibility = if (isVisible) View.VISIBLE else View.GONE
            val dt = digitalTurbineSpot?.isReady == true
            if (dt) {
                CLog.d("JDI_LOG", "Show DT")
                // The controller renders into the DT container's banner view only when the spot is
                // ready; otherwise that container keeps its inflated visibility.
                digitalTurbineController?.bindView(binding?.digitalTurbineContainer?.banner)
                binding?.digitalTurbineContainer?.root?.visibility = if (dt) View.VISIBLE else View.GONE
            }
        }
    }
}
