/*
 * Shows a banner through AdManView. initSdk initializes that SDK once the config check passes.
 * attach reports an error unless initSdk got that far first; otherwise it builds the ad from the
 * "man_ad_key" config value, fills the shared adData, creates the view and starts a request with a
 * BannerManListener. A view is stored in adView only when building succeeds, and pause and destroy
 * act on it only when one is present.
 */
package lib.page.core

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.mmc.man.data.AdData
import com.mmc.man.view.AdManView
import lib.page.core.util.CLog

/**
 * 만애드 광고 플랫폼
 */
class BannerAdManager(key: String, config: AdConfig3.KeysetConfig) : AdHost (key, config) {
    @JvmField
    val adData = AdData()

    override fun initSdk(activity: BaseActivity2) {
        super.initSdk(activity)
        if (!AdConfigCheck.check(config)) return
        AdManView.init(this.activity, null)
        initialized = true
    }

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!initialized) {
            reportError("NOT init SDK")
            return
        }
        CLog.i("BannerMan try to attach()!!")
        val targetKey = getConfigValue("man_ad_key")
        // The key must split on "/" into at least three integers: for "12/34/56", targetid is 12,
        // exchangeid is 34 and sh is 56. A missing part or non-numeric text throws, is caught
        // below and leaves ad null, so nothing is requested.
        val ad = if (targetKey == null) null else run {
            try {
                val baseAppManager = AppContextHolder.getBaseAppManager()
                baseAppManager.javaClass
                val pkg = AppContextHolder.getAppContext().packageName
                var subid = activity.getString(R.string.app_name)
                val uid = activity.getString(R.string.google_url_5)
                val targetLevels = targetKey.split(*arrayOf("/")).toTypedArray()
                val targetid = targetLevels[0].toInt()
                val exchangeid = targetLevels[1].toInt()
                val sh = targetLevels[2].toInt()
                adData.major(
                    "bannerid",
                    "1",
                    targetid,
                    exchangeid,
                    sh,
                    uid,
                    pkg,
                    subid,
                    320,
                    50)
                adData.setUserAgeLevel(1)
                adData.isPermission("0", "0")
                adData.setApiModule("0", "0")
                val _adView = AdManView(activity)
                return@run _adView
            } catch (e2: Exception) {
                e2.printStackTrace()
                return@run null
            }
        }

        if (ad != null) {
            ad.setData(adData, BannerManListener(this, group, ad))
            // Handler() binds to the calling thread's Looper, so attach must run on a thread that
            // has one.
            ad.request(Handler())
            this.adView = ad
        }
    }

    override fun pause() {
        val ad = this.adView
        if (ad != null) {
            val ad = ad as AdManView?
            ad!!.onPause()
            ad.setVisibility(View.GONE)
        }
        super.pause()
    }

    override fun destroy() {
        val ad = this.adView
        if (ad is AdManView) {
            ad.onDestroy()
        }
    }

    override fun getAdTypeKey(): String {
        return "man"
    }
}
