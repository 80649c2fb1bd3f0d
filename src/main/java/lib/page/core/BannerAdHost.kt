package lib.page.core

import android.view.ViewGroup
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize

/**
 * The Amazon APS banner of the banner waterfall: bids for a 320x50 slot; a won bid's creative is
 * fetched into a DTBAdView (ApsBannerCallback) and shown by ApsBannerListener.
 */
class BannerAdHost(key: String, config: KeysetConfig) : AdHost(key, config) {
    override val networkName: String
        get() = "aps"

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!AdConfigCheck.check(config)) return fail("NOT init SDK")
        val request = DTBAdRequest()
        request.setSizes(DTBAdSize(320, 50, getAdKey("aps_slot_uuid")))
        request.loadAd(ApsBannerCallback(this, group))
    }
}
