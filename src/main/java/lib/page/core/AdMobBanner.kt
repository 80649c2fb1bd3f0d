/*
 * Shows a medium-rectangle AdMob banner in a container passed to requestAd. attachActivity starts
 * the Mobile Ads SDK when the config enables this ad id and then sets destroyed to true. requestAd
 * fails unless destroyed is true, so attachActivity must run first. hide pauses and destroys the
 * AdView before the base hide runs, and release only destroys it.
 */
package lib.page.core

import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import lib.page.core.util.CLog

/**
 * AdMob 관련 배너
 */
internal class AdMobBanner(adId: String, config: KeysetConfig)
    : AbstractRectAd(adId, config) {
    private var parentView: ViewGroup? = null
    private var bannerKey: String? = null

    override fun attachActivity(activity: BaseActivity2?) {
        super.attachActivity(activity)

        if (config.isEnabled(adId)) {
            MobileAds.initialize(getActivity(), AdMobInitListener())
            // requestAd reads destroyed being true as proof that initialization ran; if the ad id
            // is disabled, every request fails with "NOT init SDK".
            destroyed = true
        }
    }

    override fun requestAd(q: ViewGroup?) {
        super.requestAd(q)
        if (!destroyed) {
            onFail("NOT init SDK")
            return
        }
        CLog.i("BannerAdMob try to attach()!!")
        // The AdView is built only while view is null, so a later call with another container does
        // nothing.
        if (null == view) {
            bannerKey = resolveString("admob_banner_key")
            val b = AdView(getActivity())
            b.adSize = AdSize.MEDIUM_RECTANGLE
            if (bannerKey != null) {
                b.adUnitId = "YOUR_ADMOB_BANNER_UNIT_ID"
                b.setTag(R.id.adview_type_tag, unitId)
            }
            b.adListener = AdMobBannerListener(this)
            addCentered(b, q)
            view = b

            val adRequest: AdRequest = AdRequest.Builder().build()

            // Start loading the ad in the background.
            (view as AdView).loadAd(adRequest)

            parentView = q
        }
    }

    override fun hide() {
        val b = view
        if (b is AdView) {
            b.pause()
            b.destroy()
        }
        super.hide()
    }

    override fun release() {
        val b = view
        if (b is AdView) {
            b.destroy()
        }
    }
}
