/*
 * Loads a Mobwith banner for this adapter. initialize enables it only when the ad settings allow,
 * attach creates and starts the view, and destroy releases it before the base cleanup.
 */
package lib.page.core

import com.mobwith.sdk.MobwithBannerView
import android.view.ViewGroup
import lib.page.core.util.CLog

class MobwithBannerAdapter(unitId: String, config: KeysetConfig) : AdHost(unitId, config) {

    override fun attach(banner: ViewGroup) {
        super.attach(banner)
        if (!initialized) {
            notifyFail("NOT init SDK")
            return
        }

        CLog.i("BannerMobwith try to attach()!!")
        // A view is created only while currentView is null, so repeated attach calls do not start
        // another load.
        if (currentView == null) {
            try {
                val unitId = getConfigValue("mobwith_banner_unit_id")
                val mobwithBannerView = MobwithBannerView(activity).setBannerUnitId(unitId)
                mobwithBannerView.setAdListener(MobwithBannerListener(this, banner, mobwithBannerView))
                mobwithBannerView.loadAd()
                currentView = mobwithBannerView
            } catch (ex: Exception) {
                val msg = ex.message
                notifyFail("CODE :: $msg")
            }
        }
    }

    override val networkName: String
        get() = "mobwith"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        if (adSettings.isEnabled(adKey)) {
            initialized = true
        }
    }

    override fun destroy() {
        (currentView as? MobwithBannerView)?.destroyAd()
        super.destroy()
    }
}
