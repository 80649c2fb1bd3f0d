/*
 * Starts a 320x50 OpenWrap banner once SDK initialisation reports back. On failure it logs,
 * cancels the scope and passes the error message to the callback. On success it cancels the scope
 * and builds the banner from the publisher and profile ids and an ad unit read from config. It
 * then attaches the banner to the container, stores it on the callback and only after that calls
 * loadAd.
 */
package lib.page.core

import android.view.ViewGroup
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import lib.page.core.util.CLog

internal class AdInitListener(scope: ScopedJob, @JvmField val callback: AdConfig2, @JvmField val container: ViewGroup, @JvmField val publisherId: String, @JvmField val profileId: Int) : OpenWrapSDKInitializer.Listener {
    @JvmField
    val scope: CoroutineJob = scope

    override fun onFailure(pobError: POBError) {
        CLog.e("DEV_AD", "OpenWrapSDK.initialize onFailure error = ${pobError.errorMessage} error.errorCode ${pobError.errorCode}")
        // The scope is cancelled on both outcomes, before the callback hears the result.
        scope.cancel()
        callback.onLoadFailed(pobError.errorMessage)
    }

    override fun onSuccess() {
        CLog.e("DEV_AD", "OpenWrapSDK.initialize onSuccess")
        // Inside this block, bare context and bannerView resolve against callback, so bannerView
        // is set on the callback.
        with(callback) {
            this@AdInitListener.scope.cancel()
            val publisherId = this@AdInitListener.publisherId
            val profileId = this@AdInitListener.profileId
            val adUnit = callback.getConfigValue("pubmatic_openwrap_ad_unit_id")
            val pobBannerView = POBBannerView(context, publisherId, profileId, adUnit, POBAdSize.BANNER_SIZE_320x50).apply {
                setListener(PubmaticBannerListener(callback))
            }
            AdHost.attachView(pobBannerView, this@AdInitListener.container)
            bannerView = pobBannerView
            // The listener is set and the view is attached before loading, so load events reach
            // PubmaticBannerListener.
            pobBannerView.loadAd()
        }
    }
}
