/*
 * Turns banner ad callbacks into calls on the owning module's listener, each carrying the keyset
 * model: a load reports onLoaded, a failure logs the error description and reports onLoadFail, and
 * a click reports onClick. Leaving, returning and impression events are only logged.
 */
package lib.page.core

import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * Forwards Yandex banner ad events to the owner's listener together with the keyset model.
 */
class AdEventForwarder(val owner: YandexNewMrecAdModule, val model: FirebaseOpenAdConfig.KeysetModel) : BannerAdEventListener {

    override fun onAdLoaded() {
        // Set before the listener runs, so a listener reading owner.isLoaded already sees true.
        owner.isLoaded = true
        owner.listener.onLoaded(model)
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        CLog.e("AD_JDI","adRequestError : ${adRequestError.description}")
        owner.listener.onLoadFail(model)
    }

    override fun onAdClicked() {
        owner.listener.onClick(model)
    }

    override fun onLeftApplication() {
        CLog.e("onLeftApplication")
    }

    override fun onReturnedToApplication() {
        CLog.e("onReturnedToApplication")
    }

    override fun onImpression(impressionData: ImpressionData?) {
        CLog.i("onImpression : $impressionData")
    }
}
