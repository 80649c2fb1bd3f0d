package lib.page.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.util.LinkedList

/**
 * Rolls the banner ads of one activity every [adTime] ms. The banner network is an ad service and
 * is not rebuilt: this plain stand-in keeps the activity and the running state, and on start runs
 * the banner waterfall (the ad CMS's group list of key sets, each built as its network's [AdHost])
 * into the activity's banner slot until a network fills; with the SDK stand-ins none fills. The
 * CMS names each key set's network by the adapter's network name (its `type`).
 */
class BannerAdController {
    var createTime = 0L
    var adTime = 20000L
    var activity: Activity? = null
    var defaultAdSetting: DefaultAdSetting? = null
    var isRunning = false
    /** The view the banner would be shown in; this stand-in shows none, so it stays null. */
    var containerView: View? = null
    val handler = Handler(Looper.getMainLooper())

    fun attach(activity: Activity) {
        this.activity = activity
    }

    /** The banner keys left to try. */
    val waterfall = LinkedList<String>()
    var banner: AdHost? = null

    fun start(activity: Activity) {
        this.activity = activity
        isRunning = true
        if (activity !is BaseActivity2) return
        containerView = activity.findViewById<ViewGroup>(R.id.field_banner) ?: return
        waterfall.clear()
        RectAdConfigManager.getInstance().adConfig.groups?.forEach { waterfall.offer(it) }
        loadNext()
    }

    /** Tries the next key; keys without a key set or a known network are skipped. */
    fun loadNext() {
        val key = waterfall.poll() ?: return
        val keyset = RectAdConfigManager.getInstance().adConfig.keysetMap?.get(key)
        val next = keyset?.let { createBanner(key, it) } ?: return loadNext()
        banner = next
        next.controller = this
        next.initialize(activity as BaseActivity2)
        next.loadBanner(containerView as ViewGroup)
    }

    fun onBannerLoaded(host: AdHost) = waterfall.clear()

    /** A failed network leaves nothing in the slot; the next one is tried. */
    fun onBannerFailed(host: AdHost, message: String?) {
        lib.page.core.util.CLog.d(TAG, "${host.name} failed: $message")
        host.destroy()
        if (host !== banner) return
        (containerView as? ViewGroup)?.removeAllViews()
        if (isRunning) loadNext()
    }

    /** An interstitial is opening over the activity; there is no banner to hold back. */
    fun onAdDialogCreate() {}

    fun stop() {
        isRunning = false
        handler.removeCallbacksAndMessages(null)
        waterfall.clear()
        banner?.destroy()
        banner = null
    }

    companion object {
        const val TAG = "BannerWaterfall"

        fun createBanner(key: String, keyset: AdConfig3.KeysetConfig): AdHost? = when (keyset.type) {
            "yandex_new_banner" -> YandexBannerAdapter(key, keyset)
            "man" -> BannerAdManager(key, keyset)
            "vungle" -> VungleBannerAd(key, keyset)
            "admob" -> AdMobBannerAdapter(key, keyset)
            "adpie_n" -> AdPieNativeBanner(key, keyset)
            "adpopcorn_n" -> BannerAdPopcornNative(key, keyset)
            "aps" -> BannerAdHost(key, keyset)
            "cauly" -> CaulyBannerHost(key, keyset)
            "exelbid_banner" -> if (isMediation(keyset)) ExelBidMediationBanner(key, keyset) else ExelBidBanner(key, keyset)
            "exelbid" -> if (isMediation(keyset)) MediationController(key, keyset) else ExelBidBannerPage(key, keyset)
            "facebook_n" -> FacebookNativeBannerAdapter(key, keyset)
            "mobon" -> MobonBannerAd(key, keyset)
            "mobwith" -> MobwithBannerAdapter(key, keyset)
            "pangle" -> BannerController(key, keyset)
            "pubmatic_n" -> PubMaticNativeAdapter(key, keyset)
            "pubnative" -> BannerPubNative(key, keyset)
            "pubnative_n" -> PubnativeNativeAdAdapter(key, keyset)
            "taboola" -> TaboolaNativeAd(key, keyset)
            else -> null
        }

        /** A "banner_mediation" value of "P" (any case) picks the ExelBid mediation, as RectAdManager's ExelBid types do. */
        fun isMediation(keyset: AdConfig3.KeysetConfig) = keyset.values["banner_mediation"]?.uppercase() == "P"
    }
}
