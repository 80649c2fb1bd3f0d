/*
 * Relays PubNative banner callbacks to BannerPubNative. Shows are reported on impression, not on
 * load, and a load failure passes the error message, which may be null.
 */
package lib.page.core

import lib.page.core.util.CLog
import net.pubnative.lite.sdk.views.PNAdView

class PubNativeBannerListener(@JvmField val owner: BannerPubNative) : PNAdView.Listener {
    override fun onAdImpression() {
        CLog.d("BannerPubNative onAdImpression()")
        owner.reportShow()
    }

    override fun onAdClick() {
        CLog.d("BannerPubNative onAdClick()")
        owner.reportClick()
    }

    override fun onAdLoadFailed(e: Throwable?) {
        val message = e?.message
        owner.reportError(message)
    }

    override fun onAdLoaded() {
    }
}
