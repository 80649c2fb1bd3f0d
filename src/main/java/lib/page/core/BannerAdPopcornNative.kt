/*
 * Shows a native banner from AdPopcornSSP. initSdk reads the placement key and initializes the SDK
 * only if it is not already initialized for this activity; attach then requires initialized to be
 * true. The first attach inflates the layout, binds the native ad's view ids, sets the placement
 * and an AdPopcornNativeListener, adds the hidden layout to the group and stores it as adView.
 * Later attaches reuse that layout, and every attach calls loadAd again.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.igaworks.ssp.AdPopcornSSP
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.AdPopcornSSPViewBinder
import lib.page.core.util.CLog

/**
 * 현재 팝콘 Native 배너에서 네이티브 광고를 가져와서 AdPopcornSSPNativeAd 아래에 넣어줌
 */
class BannerAdPopcornNative(key: String, config: AdConfig3.KeysetConfig) : AdHost(key, config) {

    @JvmField
    var nativeAd: AdPopcornSSPNativeAd? = null

    @JvmField
    var placementKey: String? = null

    @JvmField
    var nativeLayout: RelativeLayout? = null

    override fun initSdk(activity: BaseActivity2) {
        super.initSdk(activity)
        if (!AdConfigCheck.check(config)) return

        placementKey = getConfigValue("adpopcorn_native_banner_key")

        if (!AdPopcornSSP.isInitialized(this.activity)) {
            AdPopcornSSP.init(this.activity)
            CLog.i("BannerAdPopcorn_N init")
        } else {
            CLog.i("BannerAdPopcorn_N 이미 잇음")
        }
        initialized = true
    }

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!initialized) {
            reportError("NOT init SDK")
            return
        }
        CLog.i("BannerAdPopcorn_N try to attach()!!   $placementKey")

        if (adView == null) {
            // Inflating with a null root ignores the layout_ attributes of the XML root view.
            nativeLayout = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.layout_adpopcorn, null) as RelativeLayout
            nativeAd = nativeLayout!!.findViewById(R.id.adpopcorn_native_ad)
            nativeAd?.setPlacementId(placementKey)

            val adPopcornSSPViewBinder = AdPopcornSSPViewBinder.Builder(
                R.id.apssp_native_ad_view
            )
                .iconImageViewId(R.id.apssp_native_ad_icon_image1)
                .descViewId(R.id.apssp_native_ad_desc1)
                .mainImageViewId(R.id.apssp_native_ad_main_image1)
                .titleViewId(R.id.apssp_native_ad_title1)
                .callToActionId(R.id.apssp_native_ad_ctatext1)
                .build()
            nativeAd?.setAdPopcornSSPViewBinder(adPopcornSSPViewBinder)
            nativeAd?.setNativeAdEventCallbackListener(AdPopcornNativeListener(this))
            // Nothing in this class sets it back to VISIBLE.
            nativeLayout?.visibility = View.GONE

            // The layout is attached only on the first call, so a later attach with a different
            // group does not move it.
            attachView(nativeLayout, group)
            adView = nativeLayout
        }

        nativeAd?.loadAd()
    }

    override fun pause() {
        (adView as? AdPopcornSSPNativeAd)?.destroy()
        // The global SDK is destroyed only when the "adpopcorn_destroy" preference is true, and it
        // defaults to false.
        if (PrefsStore2.getBoolean("adpopcorn_destroy", false)) {
            AdPopcornSSP.destroy()
        }
        super.pause()
    }

    override fun getAdTypeKey(): String {
        return "adpopcorn_n"
    }
}
