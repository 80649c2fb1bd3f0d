/*
 * Shows a native ad that falls back between ExelBid and AdFit in an order fetched at runtime.
 * initSdk must run first: it reads both ad unit ids and sets sdkInitialized, and without it attach
 * only reports an error. attach rebuilds the ExelBid native object and, when an AdFit id exists,
 * the AdFit loader, request and listener; on first use it also adds a hidden layout and starts
 * loading the mediation order. requestAd takes entries from mediationOrder one at a time and
 * starts the matching network's load.
 */
package lib.page.core

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.kakao.adfit.ads.na.AdFitAdInfoIconPosition
import com.kakao.adfit.ads.na.AdFitNativeAdBinder
import com.kakao.adfit.ads.na.AdFitNativeAdLoader
import com.kakao.adfit.ads.na.AdFitNativeAdRequest
import com.kakao.adfit.ads.na.AdFitVideoAutoPlayPolicy
import com.onnuridmc.exelbid.ExelBidNative
import com.onnuridmc.exelbid.common.NativeViewBinder
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import java.util.Arrays
import lib.page.core.util.CLog

class MediationController(adId: String, config: AdConfig2) : AdHost(adId, config) {



    lateinit var mNativeAd: ExelBidNative
    var mediationOrder: MediationOrderResult? = null
    var mediationType: MediationType? = null

    var adFitListener: NativeAdLoadListener? = null
    var adFitRequest: AdFitNativeAdRequest? = null
    var adFitLoader: AdFitNativeAdLoader? = null
    var adFitBinder: AdFitNativeAdBinder? = null

    lateinit var adLayout: RelativeLayout

    var exelBidAdUnitId = ""
    var adFitAdUnitId = ""


    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!sdkInitialized) {
            showError("NOT init SDK")
            return
        }
        Log.i("PAGE_APP", "BannerExelBid try to attach()!!")

        // Destroys the instance from an earlier attach before a new one replaces it.
        if (::mNativeAd.isInitialized) {
            mNativeAd.onDestroy()
        }
        // Reuses the current view when it is a RelativeLayout and otherwise inflates a new layout;
        // the ExelBid listener gets the item view, main image and AdFit container from it.
        adLayout = (view as? RelativeLayout) ?: LayoutInflater.from(mActivity).inflate(R.layout.view_native_exelbid_mediation, null) as RelativeLayout
        val exelbidItemView = adLayout.findViewById<LinearLayout>(R.id.exelbid_itemView)
        val adfitLayout = adLayout.findViewById<FrameLayout>(R.id.adfit_layout)
        mNativeAd = ExelBidNative(mActivity, exelBidAdUnitId,ExelBidNativeListener(this, exelbidItemView, adLayout.findViewById<ImageView>(R.id.main_image), adfitLayout)).apply {
            setNativeViewBinder(NativeViewBinder.Builder(exelbidItemView)
                    .callToActionButtonId(R.id.button)
                    .titleTextViewId(R.id.title)
                    .textTextViewId(R.id.desc)
                    .adInfoImageId(R.id.info_img)
                    .mainImageId(R.id.main_image)
                    .iconImageId(R.id.imageView)
                    .build())
        }
        val exelbidItemView2 = adLayout.findViewById<LinearLayout>(R.id.exelbid_itemView)
        val adfitLayout2 = adLayout.findViewById<FrameLayout>(R.id.adfit_layout)
        // With an empty AdFit id these fields stay unset and requestAd skips ADFIT entries.
        if (adFitAdUnitId.isNotEmpty()) {
            adFitLoader = AdFitNativeAdLoader.create(mActivity, adFitAdUnitId)
            val videoAutoPlayPolicy = AdFitVideoAutoPlayPolicy.WIFI_ONLY // 동영상 자동재생 설정 (Wi-Fi 환경에서만 자동재생)
            adFitRequest = AdFitNativeAdRequest.Builder()
                    .setAdInfoIconPosition(AdFitAdInfoIconPosition.RIGHT_TOP)
                    .setVideoAutoPlayPolicy(videoAutoPlayPolicy)
                    .build()
            adFitListener = NativeAdLoadListener(this, exelbidItemView2, adfitLayout2)
        }
        // Only the first attach adds the layout and requests the mediation order; later attaches
        // keep the existing view and do not reload the order.
        if (null == view) {
            CLog.i("BannerExelBid mBannerKey   $exelBidAdUnitId")

            adLayout.visibility = View.INVISIBLE
            attachView(adLayout, group)

            view = adLayout

            // Offers EXELBID and ADFIT as candidates under the ExelBid unit id; results go to
            // MediationOrderHandler and failures to MediationFailAction.
            val mediationList = ArrayList(Arrays.asList(MediationType.EXELBID, MediationType.ADFIT))
            MediationOrderLoader.load(mActivity, exelBidAdUnitId,mediationList,  MediationOrderHandler(this), MediationFailAction(this))

        }
    }
    override fun getSourceName(): String {
        return "exelbid"
    }


    /**
     * An empty adfit_adunit_id turns off the AdFit path in attach.
     */
    override fun initSdk(activity: BaseActivity2) {
        super.initSdk(activity)

        exelBidAdUnitId = getAdKey("exelbid_adunit_id")
        adFitAdUnitId = getAdKey("adfit_adunit_id")
        sdkInitialized = true
    }





    /**
     * Teardown happens only if an ExelBid object exists; the next attach recreates all of these
     * objects.
     */
    override fun pause() {

        if (::mNativeAd.isInitialized) {
            mNativeAd.onPause()
            mNativeAd.onDestroy()
            adFitBinder?.unbind()
            adFitBinder = null
            adFitLoader = null
        }
        super.pause()
    }

    /**
     * Unlike pause, this clears the AdFit binder and loader even when no ExelBid object was ever
     * created.
     */
    override fun destroy() {
        if (::mNativeAd.isInitialized) {
            mNativeAd.onDestroy()
        }
        adFitBinder?.unbind()
        adFitBinder = null
        adFitLoader = null
    }



    fun requestAd() {
        // A null or empty order ends the chain with a NO AD error.
        if (mediationOrder == null || mediationOrder!!.size == 0) {
            showError("NO AD")
            return
        }
        CLog.d("DEV_AD", "Mediation List size :: ${mediationOrder?.size}")
        // poll removes the head entry, so each call moves the order forward; an entry that yields
        // no type makes the method return without reporting anything.
        mediationType = mediationOrder?.poll()?.first
        if(mediationType == null ) {
            return
        }
        when (mediationType) {
            MediationType.EXELBID -> mNativeAd.loadAd()
            MediationType.ADFIT -> {
                // When AdFit was not set up, the entry is dropped and the next one is tried; the
                // recursion ends because each call removes one entry, and it finishes at NO AD
                // once the order is empty.
                if(adFitLoader != null) {
                    adFitLoader!!.loadAd(adFitRequest!!, adFitListener!!)
                } else {
                    requestAd()
                }



            }
            else -> {
                // Any other type stops the chain with an error instead of trying later entries.
                CLog.d("DEV_AD", "$mediationType :: Not Setting...")
                showError("$mediationType :: Not Setting...")
                return
            }

        }
        CLog.d("DEV_AD", "$mediationType :: Request...")
    }



}
