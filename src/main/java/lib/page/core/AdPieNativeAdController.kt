package lib.page.core

import android.view.View
import android.widget.RelativeLayout
import com.gomfactory.adpie.sdk.AdPieSDK
import com.gomfactory.adpie.sdk.NativeAd
import com.gomfactory.adpie.sdk.nativeads.NativeAdView
import com.gomfactory.adpie.sdk.nativeads.NativeAdViewBinder
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions.onThrottleClick

class AdPieNativeAdController(
    activity: BaseActivity2?,
    dialog: AdDialog,
    showInterval: Long,
    promotionName: String?
) :
    AdMediationBase(activity, dialog, showInterval, promotionName) {
    @JvmField
    var nativeAd: NativeAd? = null
    @JvmField
    var nativeAdView: NativeAdView? = null

    override fun load(model: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d(
            "init Start : $model " +
                    "${model.keySet["media_id"] as String?}, ${model.keySet["unit_id"] as String?}"
        )
        // A missing media_id reports failure and returns before the SDK is initialized.
        val mediaId = model.keySet["media_id"] as String? ?: run {
            getListener().onLoadFail(model)
            return
        }
        // The SDK is initialized on every load call.
        AdPieSDK.getInstance().initialize(getActivity(), mediaId)
        // Create the NativeAdViewBinder object, which binds the view and ad data for ad rendering
        val builder: NativeAdViewBinder.Builder =
            NativeAdViewBinder.Builder(R.layout.layout_adpie_native_full)
        builder.setIconImageId(R.id.icon)
        builder.setTitleId(R.id.primary)
        builder.setDescriptionId(R.id.body)
        builder.setMainId(R.id.media_view)
        builder.setCallToActionId(R.id.cta)
        builder.setOptOutId(R.id.ad_icon) // View ID to optout

        val adViewBinder = builder.build() // Build the ad data binding for ad rendering

        // A missing unit_id reports failure after the SDK is already initialized.
        var slotId: String? = model.keySet["unit_id"] as String?
        if (slotId == null) {
            getListener().onLoadFail(model)
            return
        }
        nativeAd = NativeAd(getActivity(), adViewBinder)
        nativeAd?.apply {
            // Set slot ID provided by AdPie to display ad. You must input slot ID before callling loadAd()
            CLog.d("loadStart")
            setSlotId(slotId)
            setAdListener(object : NativeAd.AdListener {
                //Callback after loadAd has succeeded and provided ad has loaded as a NativeAdView.
                override fun onAdLoaded(_nativeAdView: NativeAdView?) {
                    CLog.d("onAdLoaded")
                    // The listener runs before nativeAdView is stored, so isAdLoaded() is still
                    // false during this callback.
                    getListener().onLoaded()
                    nativeAdView = _nativeAdView
                    // The ad view is rendered with the provided ad data as specified by NativeAdViewBinder
                    // All that is left is to add _nativeAdView to your layout
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    CLog.e("onAdFailedToLoad : $errorCode")
                    getListener().onLoadFail(model)
                }

                override fun onAdClicked() {}
                override fun onAdShown() {}
            })

            loadAd()
        }
    }

    /**
     * Both references are cleared, so isAdLoaded() returns false afterwards.
     */
    override fun destroy() {
        CLog.d("destroy : $nativeAd")
        nativeAd?.destroy()
        nativeAdView?.destroy()
        nativeAd = null
        nativeAdView = null
    }

    override fun renderView(model: FirebaseOpenAdConfig.KeysetModel, adLayout: RelativeLayout) {

    }

    /**
     * Loaded means a view was delivered, not that its images finished loading.
     */
    override fun isAdLoaded(): Boolean {
        return nativeAdView != null
    }

    /**
     * Does nothing until an ad view has arrived. Close buttons are wired before the view is added.
     */
    override fun show(adLayout: RelativeLayout) {
        CLog.d("show : ${isAdLoaded()}, ${nativeAdView?.isResourceLoaded}, ${nativeAdView?.iconImageView}")
        if (isAdLoaded()) {
            nativeAdView?.findViewById<View>(R.id.ad_close)?.onThrottleClick(AdCloseClickAction(this))
            nativeAdView?.findViewById<View>(R.id.progress_close_btn)?.onThrottleClick(ProgressCloseClickAction(this))
            // -1 is MATCH_PARENT, so the ad fills adLayout.
            adLayout.addView(nativeAdView, RelativeLayout.LayoutParams(-1, -1))
        }
    }
}
