package lib.page.core

import android.content.Context
import android.widget.RelativeLayout

/**
 * The rect-ad configuration (keysets by screen key, and the rolling order) that the ad CMS hands
 * out. The CMS is an ad service and is not rebuilt (RectCmsManager loads nothing): the config stays
 * empty and RectAdManager falls back to the local rolling list.
 */
class RectAdConfigManager {
    var adConfig = AdConfig3()
    val rollingList = ArrayList<String>()

    /** Whether the key set of this ad key is switched on ("use") in the CMS config. */
    fun isEnabled(key: String?) = AdConfigCheck.check(adConfig.keysetMap?.get(key))

    companion object {
        private val shared by lazy { RectAdConfigManager() }

        fun getInstance(): RectAdConfigManager = shared

        val context: Context get() = AppContextHolder.getAppContext()
    }
}

/** The name AbstractRectAd gives the same store. */
typealias AdConfigStore = RectAdConfigManager

/** The AdMob medium-rectangle banner under the name RectAdManager builds it by. */
internal typealias AdmobBannerRectAd = AdMobBanner

/** Switches of the ad event names. */
object AdEventFlags {
    /** Appends "_na" to rect-ad event names. */
    var appendNaSuffix = false
}

object LayoutParamsHelper {
    /** RelativeLayout params of the given size with one rule (e.g. 12, align parent bottom). */
    fun createLayoutParams(width: Int, height: Int, rule: Int): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(width, height).apply { addRule(rule) }
}
