package lib.page.core

import com.google.android.gms.ads.nativead.NativeAd
import lib.page.core.ad.nativead.rect.NativeAdmobView

/** Takes an AdMob native rect ad that arrived into its view, which then shows. */
class NativeAdLoadedListener(private val view: NativeAdmobView, private val layoutType: Int) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        view.ad?.destroy()
        view.ad = ad
        view.loading = false
        view.admobBinding.nativeAdView.setNativeAd(ad)
        view.visibility = android.view.View.VISIBLE
    }
}
