package lib.page.core

import android.view.ViewGroup
import com.fsn.cauly.CaulyAdView

/** The Cauly banner of the banner waterfall: a CaulyAdView in the slot that requests its ad. */
class CaulyBannerHost(key: String, config: KeysetConfig) : AdHost(key, config) {
    /** Whether this banner has received an ad; later failures then only pause it. */
    @JvmField
    var j = false

    override val networkName: String
        get() = "cauly"

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!AdConfigCheck.check(config)) return fail("NOT init SDK")
        val view = CaulyAdView(activity, getString("cauly_app_code"))
        view.setAdViewListener(CaulyBannerListener(this))
        adView = view
        addAdView(view, group)
        view.reload()
    }

    override fun destroy() {
        (adView as? CaulyAdView)?.destroy()
        super.destroy()
    }
}
