package lib.page.core

import androidx.fragment.app.FragmentManager
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * Native full-screen ads, one slot per action ("" is the slot shared by all actions). Each slot
 * holds an AdFullDialog that runs the waterfall of the remote "interstition native" unit's keysets;
 * the ad networks behind it are stand-ins, so every module fails, the waterfall runs out
 * (AdLoadTracker), the slot holds no ad and a show reports onFail, which lets every caller go on.
 */
object FullAdManager {
    const val appAdsConfigName = "_native_full_ad"
    const val KEY_RC_AD_REFRESH_TIME = "rc_native_full_ad_refresh_time"
    const val KEY_AD_LOAD_TIME = "native_full_ad_load_time"
    const val DEFAULT_AD_REFRESH_TIME = 60
    const val UNIT_MINUTE = 60 * 1000

    class AdHolder {
        var isLoading = false
        var dialog: AdFullDialog? = null
        val hasAd get() = dialog?.adModule?.isLoaded() == true
    }

    interface ShowListener {
        fun onDismiss()
        fun onFail()
    }

    val adFullMap = HashMap<String, AdHolder>()

    /** The unit whose keysets the waterfall tries, in its list order (set from the open-ad config). */
    var multiUnit: FirebaseOpenAdConfig.MultiUnit? = null

    fun hasAd(action: String): Boolean = adFullMap[action]?.let { it.hasAd || it.isLoading } == true

    private fun waterfall(): List<FirebaseOpenAdConfig.KeysetModel> {
        val unit = multiUnit ?: return emptyList()
        val names = unit.list?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        return names?.mapNotNull { unit.keyset?.get(it) } ?: unit.keyset?.values?.toList().orEmpty()
    }

    fun requestAd(action: String) {
        val holder = adFullMap.getOrPut(action) { AdHolder() }
        PrefUtil.putLong(KEY_AD_LOAD_TIME, System.currentTimeMillis())
        holder.isLoading = true
        holder.dialog = AdFullDialog().also { it.load(AppContextHolder.getAppContext(), waterfall(), action) }
    }

    /** The waterfall of [action] ran out (see AdLoadTracker). */
    fun onLoadEnd(action: String) {
        adFullMap[action]?.isLoading = false
    }

    fun refreshAd(action: String, force: Boolean) {
        if (force || !hasAd(action)) requestAd(action)
    }

    fun showAd(fragmentManager: FragmentManager, action: String, listener: ShowListener) {
        val dialog = adFullMap[action]?.dialog
        if (dialog == null || fragmentManager.isDestroyed) {
            listener.onFail()
            return
        }
        dialog.show(fragmentManager, object : AdFullDialog.AdListener2 {
            override fun onDismiss() = listener.onDismiss()

            override fun onNotLoaded() = listener.onFail()

            override fun onFail() = listener.onFail()
        })
    }
}
