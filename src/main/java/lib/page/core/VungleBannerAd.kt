/*
 * Shows a Vungle banner in a given container for the AdHost framework. show starts the Vungle SDK
 * if it isn't initialized; otherwise it calls loadBannerAd at once. loadBannerAd requests a banner
 * for the configured placement. Once the banner is loaded and playable, it attaches the banner to
 * the container and renders it. The banner is held in both banner and adView until destroy
 * releases it.
 */
package lib.page.core

import android.view.ViewGroup
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import lib.page.core.util.CLog

class VungleBannerAd(adNetworkName: String, keyset: KeysetConfig) : AdHost(adNetworkName, keyset) {
    override fun getAdapterName(): String {
        return "a_vungle"
    }

    @JvmField
    var banner: VungleBanner? = null

    override fun bindActivity(activity: BaseActivity2) {
        super.bindActivity(activity)
    }

    override fun show(container: ViewGroup) {
        super.show(container)
        // No ad is requested for an activity that is finishing.
        if(activity != null && activity!!.isFinishing) return
        var key = getString("vungle_app_id")
        if(!Vungle.isInitialized()) {
            // On this path nothing is loaded here; VungleInitCallback receives this ad and takes
            // over after initialization.
            Vungle.init(key, activity!!.applicationContext, VungleInitCallback(this))
        }
        else {
            loadBannerAd()
        }
    }

    fun loadBannerAd() {
        var placementId = getString("vungle_placement_id")
        // Without a configured placement ID, no request is made.
        if(placementId != null) {
            val adConfig = BannerAdConfig()
            adConfig.adSize = AdConfig.AdSize.BANNER
            adConfig.isMuted = true
            Banners.loadBanner(placementId, adConfig, object : LoadAdCallback {
                override fun onAdLoad(loadedId: String?) {
                    CLog.d("JDOE", "VUNGLE LOADED!!")
                    // A loaded banner is shown only once the SDK reports it playable at BANNER
                    // size.
                    if (Banners.canPlayAd(placementId, AdConfig.AdSize.BANNER)) {
                        CLog.d("JDOE", "VUNGLE CAN PLAY!!")
                        // Kept in a field so destroy can release it later; if the SDK returns
                        // null, nothing is attached.
                        banner = Banners.getBanner(placementId, adConfig, VungleBannerListener(this@VungleBannerAd))
                        if(banner == null) return
                        val v = banner!!
                        adView = v
                        v.disableLifeCycleManagement(true)
                        attachView(v, container)
                        v.renderAd()
                    }
                }

                // Error callbacks without an exception are ignored; otherwise the message goes to
                // the host's onError.
                override fun onError(failedId: String?, exception: VungleException?) {
                    if(exception != null) {
                        CLog.d("JDOE", "LOAD_ERROR" )
                        onError(exception.localizedMessage)
                    }
                }
            })
        }
    }

    /**
     * Runs the base cleanup first, then destroys and clears the banner, so a repeated call skips
     * destroyAd.
     */
    override fun destroy() {
        super.destroy()
        banner?.destroyAd()
        banner = null
    }
}
