/*
 * Pangle banner for the waterfall. initialize starts the SDK and sets isInit, attach then loads a
 * 320x50 banner through a listener bound to the slot, and destroy releases the loaded banner
 * first.
 */
package lib.page.core

import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

/** The Pangle banner of the banner waterfall: starts the SDK, then loads a 320x50 banner into the slot. */
class BannerController(key: String, config: KeysetConfig) : AdHost(key, config) {
    var bannerAd: PAGBannerAd? = null

    override val networkName: String
        get() = "pangle"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        // If the config check fails, isInit stays false, so attach fails with "NOT init SDK".
        if (!AdConfigCheck.check(config)) return
        PAGSdk.init(activity, PAGConfig.Builder().appId(getString("pangle_app_id")).build(), PangleInitListener(this))
        // isInit is set right after the init call, before the listener reports that the SDK has
        // started.
        isInit = true
    }

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!isInit) return fail("NOT init SDK")
        val request = PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50)
        PAGBannerAd.loadAd(getAdKey("pangle_banner_placement_id"), request, PangleBannerLoadListener(this, group))
    }

    override fun destroy() {
        bannerAd?.destroy()
        bannerAd = null
        super.destroy()
    }
}
