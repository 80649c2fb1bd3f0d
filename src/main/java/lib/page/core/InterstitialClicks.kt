package lib.page.core

import android.view.View
import com.taboola.android.listeners.TBLNativeListener
import lib.page.core.util.CLog
import net.pubnative.lite.sdk.models.NativeAd

/** The close button of a shown AdPie native interstitial: closes its AdDialog. */
class AdCloseClickAction(private val owner: AdPieNativeAdController) : (View) -> Unit {
    override fun invoke(view: View) = owner.getDialog().dismissAllowingStateLoss()
}

/** The countdown close button of a shown AdPie native interstitial: closes its AdDialog. */
class ProgressCloseClickAction(private val owner: AdPieNativeAdController) : (View) -> Unit {
    override fun invoke(view: View) = owner.getDialog().dismissAllowingStateLoss()
}

/** Taboola item clicks of the interstitial: the SDK opens the item itself. */
class TaboolaNativeListener : TBLNativeListener()

/** Impressions and clicks of a shown HyBid native interstitial, logged. */
class NativeAdTrackListener : NativeAd.Listener {
    override fun onAdImpression(nativeAd: NativeAd?, view: View?) = CLog.d("HyBid native impression")

    override fun onAdClick(nativeAd: NativeAd?, view: View?) = CLog.d("HyBid native click")
}
