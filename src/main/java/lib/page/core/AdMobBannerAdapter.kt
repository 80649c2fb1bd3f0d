/*
 * Shows an AdMob banner as an AdHost. initialize starts the Mobile Ads SDK and sets initialized
 * only when AdConfigCheck accepts the config; attach must follow it or it reports failure. attach
 * builds one AdView from the "admob_banner_key" string and loads it, while destroy pauses and
 * destroys it before base cleanup and release only destroys it.
 */
package lib.page.core

import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import lib.page.core.util.CLog

class AdMobBannerAdapter(key: String, config: KeysetConfig) : AdHost(
    key, config
) {
    var adUnitId: String? = null

    /** what the name of network  */
    override val networkName = "admob"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        if (AdConfigCheck.isValid(getConfig())) {
            // 초기화 할때
            MobileAds.initialize(context, InitListener())
            initialized = true
        }
    }

    override fun attach(container: ViewGroup) {
        super.attach(container)
        if (initialized) {
            CLog.i("BannerAdMob try to attach()!!")
            // Because of this check, repeated attach calls keep the existing banner and start no
            // new load.
            if (view == null) {
                adUnitId = findString("admob_banner_key")
                val adView = AdView(context)
                adView.setAdSize(AdSize.BANNER)
                // With no key, the unit id and tag stay unset, but the view is still attached and
                // loaded.
                if (adUnitId != null) {
                    adView.adUnitId = adUnitId!!
                    adView.setTag(R.id.adview_type_tag, "admob")
                }
                adView.adListener = AdMobListener(
                    this
                )
                attachView(adView, container)
                view = adView
                val adRequest = AdRequest.Builder().build()
                (view as AdView?)!!.loadAd(adRequest)
                this.container = container
            }
        } else {
            fail("NOT init SDK")
        }
    }

    override fun destroy() {
        // Read into a local so the smart cast to AdView holds.
        val v = view
        if (v != null && v is AdView) {
            v.pause()
            v.destroy()
        }
        super.destroy()
    }

    override fun release() {
        val v = view
        if (v != null && v is AdView) {
            v.destroy()
        }
    }
}
