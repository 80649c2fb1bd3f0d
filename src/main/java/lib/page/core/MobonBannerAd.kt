/*
 * Wraps a Mobon rectangular banner as an AdHost. initialize sets the activity and, when the config
 * is available, initializes Mobon with the media key and marks the host initialized. attach builds
 * the banner view once and reuses it on later attaches. destroy calls the banner's g() before the
 * base cleanup.
 */
package lib.page.core

import android.view.ViewGroup

import com.mobon.sdk.RectBannerView

import lib.page.core.util.CLog

internal class MobonBannerAd(
    key: String,
    keyset: AdConfig3.KeysetConfig,
) : AdHost(key, keyset) {
    private var unitId: String? = null

    override fun attach(viewGroup: ViewGroup) {
        super.attach(viewGroup)

        // Without a successful initialize, the attach is reported as failed and no view is built.
        if (!isInitialized) {
            fail("NOT init SDK")
            return
        }

        CLog.i("BannerMobon try to attach()!!")

        if (adView == null) {
            unitId = getConfigValue("mobon_unit_id")

            val rectBannerView = RectBannerView(activity!!, "BANNER_CUSTOM")
            rectBannerView.p = unitId
            rectBannerView.k()
            rectBannerView.setAdListener(MobonAdListener(this, viewGroup, rectBannerView))
            adView = rectBannerView
        }

        (this.adView as RectBannerView).h()
    }

    override fun networkName(): String = "mobon"

    override fun initialize(baseActivity: BaseActivity2) {
        super.initialize(baseActivity)
        activity = baseActivity

        if (AdConfigCheck.isAvailable(config)) {
            //init Mobon Media
            val mediaKey = getConfigValue("mobon_media_key")

            MobonMediaInit(activity, mediaKey)
            isInitialized = true
        }
    }

    override fun destroy() {
        if (adView is RectBannerView) {
            (adView as RectBannerView).g()
        }
        super.destroy()
    }
}
