/*
 * Handles the banner load result for a BannerController. A non-null ad is stored on the owner,
 * given an interaction listener, has its view added to the container and recorded as owner.view,
 * and then onBannerLoaded is called. A null ad or a load error goes to showError.
 */
package lib.page.core

import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener

class PangleBannerLoadListener(val owner: BannerController, val container: ViewGroup) : PAGBannerAdLoadListener {
    override fun onAdLoaded(ad: PAGBannerAd?) {
        if (ad == null) {
            owner.showError("success load but empty ad")
            return
        }
        owner.bannerAd = ad
        ad.setAdInteractionListener(PangleBannerListener(owner))
        val bannerView = ad.bannerView
        owner.view = bannerView
        container.addView(bannerView)
        owner.onBannerLoaded()
    }

    override fun onError(code: Int, message: String?) {
        owner.showError("code=$code,message=$message")
    }
}
