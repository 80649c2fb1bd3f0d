/*
 * Forwards Mobwith banner callbacks to its adapter. Clicks are reported, a successful load is
 * reported and the banner is attached to the container, and a failure reports the code.
 */
package lib.page.core

import android.view.ViewGroup
import com.mobwith.sdk.MobwithBannerView
import com.mobwith.sdk.callback.iBannerCallback
import lib.page.core.util.CLog

class MobwithBannerListener(
    private val owner: MobwithBannerAdapter,
    private val container: ViewGroup,
    private val bannerView: MobwithBannerView
) : iBannerCallback {
    override fun onAdClicked() {
        CLog.d("BannerMobWith onClickedAd()!!")
        owner.notifyClicked()
    }

    override fun onLoadedAdInfo(success: Boolean, code: String?) {
        if (success) {
            // The adapter hears of the load before the banner view is attached.
            owner.notifyLoaded()
            AdHost.attachBanner(bannerView, container)
        } else {
            owner.notifyFailed("CODE :: $code")
        }
    }
}
