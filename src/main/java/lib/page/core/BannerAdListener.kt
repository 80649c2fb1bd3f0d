/*
 * Forwards AdPie native ad events to the owning banner. On a load failure it hides the owner's
 * native layout, and on a successful load it shows that layout and adds the loaded view.
 */
package lib.page.core

import android.view.View
import com.gomfactory.adpie.sdk.NativeAd
import com.gomfactory.adpie.sdk.nativeads.NativeAdView
import lib.page.core.util.CLog

class BannerAdListener(@JvmField val owner: AdPieNativeBanner) : NativeAd.AdListener {
    override fun onAdClicked() {
        owner.onClicked()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // The numeric code is passed on as text.
        owner.onFailed(errorCode.toString())
        owner.nativeLayout?.visibility = View.GONE
    }

    override fun onAdLoaded(nativeAdView: NativeAdView?) {
        owner.onLoaded()
        owner.nativeLayout?.visibility = View.VISIBLE
        owner.nativeLayout?.addView(nativeAdView)
    }

    override fun onAdShown() {
        CLog.d("heey", "onAdShown")
    }
}
