/*
 * HyBid banner for the waterfall. initialize starts HyBid with the app token once the config check
 * passes, attach puts a PNAdView into the slot and loads the zone, and destroy releases that view.
 */
package lib.page.core

import android.view.ViewGroup
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.views.PNAdView

/** The HyBid (PubNative) banner of the banner waterfall: a PNAdView in the slot that loads its zone. */
class BannerPubNative(key: String, config: KeysetConfig) : AdHost(key, config) {
    override val networkName: String
        get() = "pubnative"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        if (!AdConfigCheck.check(config)) return
        HyBid.initialize(getConfigValue("pubnative_app_token"), activity.application)
        isInit = true
    }

    override fun attach(group: ViewGroup) {
        super.attach(group)
        // If initialize's config check failed, the slot fails with "NOT init SDK" before any view
        // is added.
        if (!isInit) return fail("NOT init SDK")
        val view = PNAdView(activity)
        adView = view
        addAdView(view, group)
        view.load(getConfigValue("pubnative_zone_id"), PubNativeBannerListener(this))
    }

    override fun destroy() {
        (adView as? PNAdView)?.destroy()
        super.destroy()
    }
}
