package lib.page.core

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Native full-screen ads, one slot per action ("" is the slot shared by all actions).
 * The ad network behind it is an ad service and is not rebuilt: this plain stand-in loads
 * nothing, so a slot never holds an ad and a show reports onFail, which lets every caller go on.
 */
object FullAdManager {
    const val appAdsConfigName = "_native_full_ad"
    const val KEY_RC_AD_REFRESH_TIME = "rc_native_full_ad_refresh_time"
    const val KEY_AD_LOAD_TIME = "native_full_ad_load_time"
    const val DEFAULT_AD_REFRESH_TIME = 60
    const val UNIT_MINUTE = 60 * 1000

    class AdHolder {
        var isLoading = false
        var hasAd = false
        var dialog: DialogFragment? = null
    }

    interface ShowListener {
        fun onDismiss()
        fun onFail()
    }

    val adFullMap = HashMap<String, AdHolder>()

    fun hasAd(action: String): Boolean = adFullMap[action]?.let { it.hasAd || it.isLoading } == true

    fun requestAd(action: String) {
        val holder = adFullMap.getOrPut(action) { AdHolder() }
        // No ad service: the request ends at once without a fill.
        holder.isLoading = false
        holder.hasAd = false
        PrefUtil.putLong(KEY_AD_LOAD_TIME, System.currentTimeMillis())
    }

    fun refreshAd(action: String, force: Boolean) {
        if (force || !hasAd(action)) requestAd(action)
    }

    fun showAd(fragmentManager: FragmentManager, action: String, listener: ShowListener) {
        val holder = adFullMap[action]
        if (holder?.hasAd != true || holder.dialog == null || fragmentManager.isDestroyed) {
            listener.onFail()
            return
        }
        holder.dialog?.show(fragmentManager, "NATIVE_FULL_AD")
    }
}
