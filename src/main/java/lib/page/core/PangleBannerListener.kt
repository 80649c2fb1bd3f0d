/*
 * Pangle banner interaction listener: a click is logged and forwarded to the BannerController, a
 * show is only logged, and a dismissal is ignored.
 */
package lib.page.core

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import lib.page.core.util.CLog

class PangleBannerListener(
    private val bannerHandler: BannerController
) : PAGBannerAdInteractionListener {
    override fun onAdClicked() {
        CLog.d("pangle onAdClicked()")
        bannerHandler.onBannerClicked()
    }

    override fun onAdDismissed() {
    }

    override fun onAdShowed() {
        CLog.d("pangle onAdShow()")
    }
}
