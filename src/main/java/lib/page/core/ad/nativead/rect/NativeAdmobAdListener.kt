/*
 * Logs and reports AdMob events for the rect native ad. Each event is logged and sent as an event
 * name built from a fixed tag. Load results are then passed to the optional LoadCallback. A
 * failure also clears the view's loading flag.
 */
package lib.page.core.ad.nativead.rect

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class NativeAdmobAdListener
/**
 * Simple constructor
 */
internal constructor(
    private val callback: NativeAdmobView.LoadCallback?,
    private val adView: NativeAdmobView
) : AdListener() {

    private val adTag: String = "delivery_weather_mid" // INVEN DELIVERY AD TAG

    override fun onAdClicked() {
        CLog.d("DEV_NT_AD", "AD ONCLICK!!")
        EventLogger.sendEventLog("click_native_rect_$adTag")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        callback?.onFail()
        CLog.d("DEV_NT_AD", "ERROR :: " + adError.message)
        EventLogger.sendEventLog("error_native_rect_$adTag")
        // Without this reset, loadNativeAd would skip every later request, since it only loads
        // while loading is false.
        adView.loading = false
    }

    override fun onAdLoaded() {
        CLog.d("DEV_NT_AD", "AD LOADED!!")
        EventLogger.sendEventLog("load_native_rect_$adTag")
        callback?.onLoaded()
    }
}
