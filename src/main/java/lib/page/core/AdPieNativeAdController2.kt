/*
 * Loads one full-screen native ad through AdPieSDK and reports the outcome to an AdFullDialog.
 * load takes media_id and unit_id from the keyset, initializes the SDK, builds a NativeAd bound to
 * the full-screen layout and attaches a listener before calling loadAd. The listener stores the
 * delivered NativeAdView, which is the only thing isLoaded checks. show adds that view to the
 * caller's layout and wires its close controls, and destroy releases both SDK objects so isLoaded
 * turns false again.
 */
package lib.page.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import com.gomfactory.adpie.sdk.AdPieSDK
import com.gomfactory.adpie.sdk.NativeAd
import com.gomfactory.adpie.sdk.nativeads.NativeAdView
import com.gomfactory.adpie.sdk.nativeads.NativeAdViewBinder

import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions

class AdPieNativeAdController2(
    val context: Context,
    val dialog: AdFullDialog,
) : AdBase()  {
    /**
     * Created by load once unit_id is present; isLoaded does not look at it.
     */
    var nativeAd: NativeAd? = null
    /**
     * Set only in onAdLoaded; non-null means show will attach the ad.
     */
    var nativeAdView: NativeAdView? = null

    override fun destroy() {
        CLog.d("destroy : $nativeAd")
        nativeAd?.destroy()
        nativeAdView?.destroy()
        nativeAd = null
        nativeAdView = null
    }

    override fun isLoaded(): Boolean {
        return nativeAdView != null
    }

    override fun load(keyset: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d("init Start : $keyset ${keyset.keySet["media_id"]}, ${keyset.keySet["unit_id"]}")
        // A missing media_id fails at once, before any SDK call or NativeAd exists; its value is
        // what initialize receives.
        keyset.keySet["media_id"]?.let { unitId ->
            AdPieSDK.getInstance().initialize(context, unitId)
        } ?: run {
            dialog.onLoadFail(keyset)
            return
        }

        val nativeAdViewBinder = NativeAdViewBinder.Builder(R.layout.layout_adpie_native_full)
            .setIconImageId(R.id.icon)
            .setTitleId(R.id.primary)
            .setDescriptionId(R.id.body)
            .setMainId(R.id.media_view)
            .setCallToActionId(R.id.cta)
            .setOptOutId(R.id.ad_icon)
            .build()

        // Without unit_id no NativeAd is made and the request ends in onLoadFail, after initialize
        // has already run.
        var loadStatus = false
        keyset.keySet["unit_id"]?.let {
            nativeAd = NativeAd(context, nativeAdViewBinder)
            CLog.d("loadStart")
            nativeAd?.setSlotId(it)
            loadStatus = true
        }
        if (!loadStatus) {
            dialog.onLoadFail(keyset)
            return
        }

        // Each callback reports to the dialog with the keyset of this load; onAdShown does
        // nothing.
        nativeAd?.setAdListener(object : NativeAd.AdListener {
            override fun onAdLoaded(adView: NativeAdView?) {
                CLog.d("onAdLoaded")
                dialog.onLoaded(keyset)
                nativeAdView = adView
            }

            override fun onAdFailedToLoad(it: Int) {
                CLog.e("onAdFailedToLoad : $it")
                dialog.onLoadFail(keyset)
            }

            override fun onAdShown() {
            }

            override fun onAdClicked() {
                dialog.onClick(keyset)
            }

        })

        nativeAd?.loadAd()
    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout ) {
        CLog.d( "show : ${isLoaded()}, ${nativeAdView?.isResourceLoaded()}, ${nativeAdView?.iconImageView}")
        if (isLoaded()) {
            // Each close control found in the ad view releases the ad and then dismisses the
            // dialog; a control missing from the layout is skipped.
            nativeAdView?.findViewById<View>(R.id.ad_close)?.also {
                with(ViewExtensions) {
                    it.onThrottleClick {
                        destroy()
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            nativeAdView?.findViewById<View>(R.id.progress_close_btn)?.also {
                with(ViewExtensions) {
                    it.onThrottleClick {
                        destroy()
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            layout.addView(nativeAdView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }


}
