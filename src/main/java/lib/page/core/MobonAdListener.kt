/*
 * Relays Mobon rect banner callbacks to MobonBannerAd: a successful load notifies the owner and
 * attaches the banner to the container, a failure reports the code, and clicks are forwarded.
 */
package lib.page.core

import android.view.ViewGroup
import com.mobon.sdk.RectBannerView
import lib.page.core.util.CLog

internal class MobonAdListener(
    private val owner: MobonBannerAd,
    private val container: ViewGroup,
    private val bannerView: RectBannerView
) : MobonBannerCallback {
    override fun onLoadedAdInfo(isSuccess: Boolean, code: String?) {
        if (isSuccess) {
            owner.notifyAdLoaded()
            AdHost.attachToContainer(bannerView, container)
        } else {
            owner.reportError("CODE :: $code")
        }
    }

    override fun onAdClicked() {
        CLog.d("BannerMobon onClickedAd()!!")
        owner.notifyAdClicked()
    }
}
