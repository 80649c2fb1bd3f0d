// Stand-in for the rectangle ads RectAdManager.createBanner builds per keyset type (Exelbid, APS,
// AdMob native, mediation). Their SDKs are not served and ad services are not rebuilt: each
// request is logged as made and then reported as failed, so the rect slot hides and the page goes on.
package lib.page.core

import android.view.ViewGroup

open class UnservedRectAd(adId: String, adKeySet: AdConfig3.KeysetConfig) : AbstractRectAd(adId, adKeySet) {
    override fun requestAd(container: ViewGroup?) {
        super.requestAd(container)
        onFail("ad service not available")
    }

    override fun release() {}
}

class ExelbidRectAd(key: String, config: AdConfig3.KeysetConfig) : UnservedRectAd(key, config)
class ExelbidMediationRectAd(key: String, config: AdConfig3.KeysetConfig) : UnservedRectAd(key, config)
class ExelbidBannerAd(key: String, config: AdConfig3.KeysetConfig) : UnservedRectAd(key, config)
class ApsRectAd(key: String, config: AdConfig3.KeysetConfig) : UnservedRectAd(key, config)
class AdmobNativeRectAd(key: String, config: AdConfig3.KeysetConfig) : UnservedRectAd(key, config)
