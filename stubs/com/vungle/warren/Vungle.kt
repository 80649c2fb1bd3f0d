// Stand-in for the Vungle SDK (not served; ad services are not rebuilt): the SDK starts at once,
// and every banner load ends in the SDK's no-fill error.
package com.vungle.warren

import android.content.Context
import android.widget.FrameLayout
import com.vungle.warren.error.VungleException

interface InitCallback {
    fun onSuccess()
    fun onError(exception: VungleException)
}

interface LoadAdCallback {
    fun onAdLoad(id: String?)
    fun onError(id: String?, exception: VungleException?)
}

interface PlayAdCallback {
    fun onAdClick(id: String?)
}

object Vungle {
    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized

    /**
     * Succeeds at once, inside the call, whatever the app id, whereas the Vungle SDK starts up
     * asynchronously and can fail.
     */
    @JvmStatic
    fun init(appId: String?, context: Context, callback: InitCallback) {
        initialized = true
        callback.onSuccess()
    }
}

class AdConfig {
    enum class AdSize { BANNER }
}

class BannerAdConfig {
    var adSize: AdConfig.AdSize? = null
    var isMuted = false
}

class VungleBanner(context: Context) : FrameLayout(context) {
    fun disableLifeCycleManagement(disable: Boolean) {}
    fun renderAd() {}
    fun destroyAd() = removeAllViews()
}

object Banners {
    /**
     * Always fails at once with NO_SERVE.
     */
    @JvmStatic
    fun loadBanner(placementId: String, config: BannerAdConfig, callback: LoadAdCallback) =
        callback.onError(placementId, VungleException(VungleException.NO_SERVE))

    @JvmStatic
    fun canPlayAd(placementId: String?, size: AdConfig.AdSize) = false

    @JvmStatic
    fun getBanner(placementId: String?, config: BannerAdConfig, callback: PlayAdCallback): VungleBanner? = null
}
