/*
 * Loads a Facebook native banner into a banner slot of the waterfall. attach checks that the SDK
 * is set up, then starts a load whose listener gets the group. destroy releases the ad and takes
 * its layout out of its parent.
 */
package lib.page.core

import android.view.ViewGroup
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd

/** The Facebook Audience Network native banner of the banner waterfall; FacebookBannerListener lays it out. */
class FacebookNativeBannerAdapter(key: String, config: KeysetConfig) : AdHost(key, config) {
    var nativeBannerAd: NativeBannerAd? = null
    var adLayout: NativeAdLayout? = null

    override val networkName: String
        get() = "facebook_n"

    override fun attach(group: ViewGroup) {
        super.attach(group)
        // Without an initialised SDK the slot fails before any ad is made.
        if (!AdConfigCheck.check(config)) return fail("NOT init SDK")
        val ad = NativeBannerAd(activity, getAdKey("facebook_native_banner_placement_id"))
        nativeBannerAd = ad
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(FacebookBannerListener(this, group)).build())
    }

    override fun destroy() {
        nativeBannerAd?.destroy()
        nativeBannerAd = null
        // The layout is taken out of its parent here so that nothing stays in the slot.
        adLayout?.let { (it.parent as? ViewGroup)?.removeView(it) }
        super.destroy()
    }
}
