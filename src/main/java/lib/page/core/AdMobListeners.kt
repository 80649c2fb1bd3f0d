package lib.page.core

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import lib.page.core.util.CLog

/** AdMob's start for the banner adapters; they count as started once it is asked for. */
class InitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        CLog.d("AdMob initialized")
    }
}

/** The same start under the name the AdMob rect banner gives it. */
typealias AdMobInitListener = InitListener

/** Reports an AdMob banner's load, failure and click to its waterfall adapter. */
class AdMobListener(private val host: AdHost) : AdListener() {
    override fun onAdLoaded() = host.notifyLoaded()

    override fun onAdFailedToLoad(errorCode: Int) = host.fail("CODE :: $errorCode")

    override fun onAdClicked() = host.notifyClicked()
}

/** Reports an AdMob rect banner's load, failure and click to the rect ad. */
class AdMobBannerListener(private val ad: AbstractRectAd) : AdListener() {
    override fun onAdLoaded() = ad.onLoad()

    override fun onAdFailedToLoad(errorCode: Int) = ad.onFail("CODE :: $errorCode")

    override fun onAdClicked() = ad.onAdClicked()
}
