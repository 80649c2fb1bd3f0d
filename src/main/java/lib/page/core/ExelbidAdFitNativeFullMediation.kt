/*
 * Loads a full-screen native ad by asking Exelbid for a mediation order and trying each network in
 * that order, either Exelbid native or AdFit native. loadAd reads the keyset, inflates one shared
 * layout, configures the Exelbid view binder and required assets, and sets up the AdFit loader,
 * request and listener only when an AdFit unit id is given. It then fetches the order, and
 * requestMediation takes entries from it one at a time. show attaches the inflated root to the
 * caller's layout and displays whichever ad is ready. Every failure path ends in
 * adMediationListener.onLoadFail.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.kakao.adfit.ads.na.AdFitAdInfoIconPosition
import com.kakao.adfit.ads.na.AdFitNativeAdBinder
import com.kakao.adfit.ads.na.AdFitNativeAdLayout
import com.kakao.adfit.ads.na.AdFitNativeAdLoader
import com.kakao.adfit.ads.na.AdFitNativeAdRequest
import com.kakao.adfit.ads.na.AdFitVideoAutoPlayPolicy
import com.onnuridmc.exelbid.ExelBid
import com.onnuridmc.exelbid.ExelBidNative
import com.onnuridmc.exelbid.common.NativeAsset
import com.onnuridmc.exelbid.common.NativeViewBinder
import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType

import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.databinding.LayoutAdfitNativeFullBinding
import lib.page.core.databinding.LayoutExelbidNativeFullMediationBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions.onThrottleClick

class ExelbidAdFitNativeFullMediation(
    activity: BaseActivity2,
    adDialog: AdDialog,
    start: Long,
    adMobId: String
) : AdMediationBase(activity, adDialog, start, adMobId) {

    var binding: LayoutExelbidNativeFullMediationBinding? = null
    var exelbidNative: ExelBidNative? = null

    var orderResult: MediationOrderResult? = null
    var mediationType: MediationType? = null

    var adFitLoader: AdFitNativeAdLoader? = null
    var adFitListener: NativeAdLoadListener2? = null
    var adFitRequest: AdFitNativeAdRequest? = null
    var adFitBinder: AdFitNativeAdBinder? = null

    override fun prepareLayout(keysetModel: FirebaseOpenAdConfig.KeysetModel, adLayout: RelativeLayout) {

    }

    override fun loadAd(keysetModel: FirebaseOpenAdConfig.KeysetModel) {
        CLog.e("JDI_LOG", "NativeExelbid Init : $keysetModel")
        // Falls back to mediation_key when ad_unit_id is absent; if both are missing it reports
        // failure and returns from loadAd before anything is inflated.
        val adUnitId = keysetModel.keySet["ad_unit_id"] as String?
            ?: run {
                val mediationKey = keysetModel.keySet["mediation_key"] as String?
                mediationKey ?: run {
                    adMediationListener.onLoadFail(keysetModel)
                    return
                }
            }

        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent; show attaches it to the caller's layout later.
        binding = LayoutExelbidNativeFullMediationBinding.inflate(inflater, null, false)

        CLog.w("InitExelbid : $adUnitId")
        exelbidNative = ExelBidNative(activity, adUnitId, ExelbidNativeListener(this, keysetModel))
        exelbidNative?.setTestMode(false)

        binding?.exelbidNativeContainer?.adClose?.onThrottleClick(AdCloseClickListener(this))
        binding?.exelbidNativeContainer?.progressCloseBtn?.onThrottleClick(
            ProgressCloseClickListener(
                this
            )
        )

        // Maps the views inside the root layout to Exelbid's asset slots by view id.
        exelbidNative?.setNativeViewBinder(
            NativeViewBinder.Builder(binding?.root)
                .mainImageId(R.id.media_view)
                .callToActionButtonId(R.id.cta)
                .titleTextViewId(R.id.primary)
                .textTextViewId(R.id.body)
                .iconImageId(R.id.icon)
                .adInfoImageId(R.id.ad_icon)
                .build()
        )
        exelbidNative?.setRequiredAsset(
            arrayOf(
                NativeAsset.TITLE,
                NativeAsset.CTATEXT,
                NativeAsset.ICON,
                NativeAsset.MAINIMAGE,
                NativeAsset.DESC,
            )
        )
        // setup adfit
        val fitUnitId = keysetModel.keySet["adfit_unit_id"] as String?
        CLog.w("InitAdFit : $fitUnitId")
        // When the AdFit id is null or blank, adFitLoader stays null, so an ADFIT entry in the
        // order is skipped and the next entry is tried.
        if (fitUnitId != null && !fitUnitId.isBlank()) {
            val adFullView = binding?.adfitNativeContainer

            adFitLoader = AdFitNativeAdLoader.create(activity, fitUnitId)
            adFitRequest = AdFitNativeAdRequest.Builder()
                .setAdInfoIconPosition(AdFitAdInfoIconPosition.RIGHT_TOP)
                .setVideoAutoPlayPolicy(AdFitVideoAutoPlayPolicy.WIFI_ONLY)
                .build()
            adFitListener = NativeAdLoadListener2(
                this, adFullView, keysetModel
            )
        }

        // The fallback mediation_key may be what is sent here. A non-empty order is stored and its
        // first entry requested; an empty order or a callback failure ends the load.
        ExelBid.getMediationData(activity, adUnitId, null, object : OnMediationOrderResultListener {
            override fun onMediationOrderResult(result: MediationOrderResult) {
                CLog.d("DEV_AD", "Exelbid onMediationOrderResult")
                if (result.size > 0) {
                    orderResult = result
                    requestMediation(keysetModel)
                } else {
                    adMediationListener.onLoadFail(keysetModel)
                }
            }

            override fun onMediationFail(i: Int, str: String?) {
                adMediationListener.onLoadFail(keysetModel)
            }
        })
    }

    override fun isReady(): Boolean {
        // The Exelbid side is ready when its SDK says so, and the AdFit side is ready once
        // adFitBinder has been assigned.
        return (exelbidNative?.isReady == true) || adFitBinder != null
    }

    override fun show(adLayout: RelativeLayout) {
        if (isReady()) {
            try {
                // removeAllViews clears every child of the old parent, not just this root; the
                // root must be detached because Android's addView rejects a view that already has
                // a parent. Errors are logged and not rethrown.
                val parent = binding?.root?.parent
                if (parent != null) (parent as ViewGroup).removeAllViews()
            } catch (e: Exception) {
                ErrorLogger.log(e, e)
            }
            // -1 is MATCH_PARENT, so the ad fills adLayout in both directions.
            adLayout.addView(binding?.root, RelativeLayout.LayoutParams(-1, -1))
            exelbidNative?.show()

            // A fresh AdFit layout is inflated on each show and appended to the container before
            // the binder fills it.
            adFitBinder?.let {
                val adFitBinding =
                    LayoutAdfitNativeFullBinding.inflate(LayoutInflater.from(activity), null, false)
                binding?.adfitNativeContainer?.addView(adFitBinding.root)
                val nativeAdLayout = AdFitNativeAdLayout.Builder(adFitBinding.containerView)
                    .setTitleView(adFitBinding.titleTextView)
                    .setBodyView(adFitBinding.bodyTextView)
                    .setProfileIconView(adFitBinding.profileIconView)
                    .setProfileNameView(adFitBinding.profileNameTextView)
                    .setMediaView(adFitBinding.mediaView)
                    .setCallToActionButton(adFitBinding.callToActionButton)
                    .build()

                adFitBinding.adClose.onThrottleClick(AdFitCloseClickListener(this))
                adFitBinding.progressCloseBtn.onThrottleClick(AdFitProgressCloseClickListener(this))
                adFitBinder?.bind(nativeAdLayout)
            }
        }
    }

    fun requestMediation(keysetModel: FirebaseOpenAdConfig.KeysetModel) {
        // Also ends the chain once every entry has been polled without a successful request.
        if (orderResult == null || orderResult?.size == 0) {
            adMediationListener.onLoadFail(keysetModel)
            return
        }
        CLog.d("JDI_LOG", "Mediation List size :: ${orderResult?.size}")
        // poll removes the head, so each call moves to the next network. For example, with the
        // order [ADFIT, EXELBID] and no AdFit unit id, the first call finds a null loader and
        // recurses, and the second call loads Exelbid.
        mediationType = orderResult?.poll()?.first
        CLog.d("JDI_LOG", "CurrentMediation Type : $mediationType")
        mediationType?.let {
            when (it) {
                MediationType.EXELBID -> {
                    exelbidNative?.loadAd()
                }

                MediationType.ADFIT -> {
                    // The safe call skips the !! arguments when the loader is null. The resulting
                    // null triggers a recursive call for the next entry.
                    adFitLoader?.loadAd(adFitRequest!!, adFitListener!!)
                        ?: requestMediation(keysetModel)

                }

                else -> {
                    // An unsupported network fails the whole load instead of moving on to the next
                    // entry.
                    CLog.d("JDI_LOG", "$it :: Not Setting...")
                    adMediationListener.onLoadFail(keysetModel)
                    return
                }
            }
            CLog.d("JDI_LOG", "$it :: Request...")
        }
    }

    public override fun destroy() {
        CLog.w("JDI_LOG", "Exelbid NativeFull Med Destroy")
        exelbidNative?.onDestroy()
        // Only the Exelbid ad is destroyed and the loader reference dropped; binding and
        // adFitBinder are kept.
        adFitLoader = null
    }

}
