package lib.page.core

import android.view.View
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import lib.page.core.util.FirebaseOpenAdConfig

/** Hands a Yandex native full-screen load's outcome to its AdFullDialog. */
class YandexNativeFullLoadListener(
    private val owner: YandexNativeFullAd,
    private val model: FirebaseOpenAdConfig.KeysetModel
) : NativeAdLoadListener {
    override fun onAdLoaded(nativeAd: NativeAd) {
        owner.nativeAd = nativeAd
        owner.dialog.onLoaded(model)
    }

    override fun onAdFailedToLoad(error: AdRequestError) = owner.dialog.onLoadFail(model)
}

/** The close button of a shown Yandex native full-screen ad. */
class YandexNativeFullCloseClick(private val owner: YandexNativeFullAd) : (View) -> Unit {
    override fun invoke(view: View) = owner.dialog.dismissAllowingStateLoss()
}

/** The countdown close button of a shown Yandex native full-screen ad. */
class YandexNativeFullProgressCloseClick(private val owner: YandexNativeFullAd) : (View) -> Unit {
    override fun invoke(view: View) = owner.dialog.dismissAllowingStateLoss()
}
