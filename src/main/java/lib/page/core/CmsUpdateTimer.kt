package lib.page.core

import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Refreshes an ad unit's settings from the ad CMS every [termKey] minutes (stored term, else
 * [defaultTerm]). The CMS is an ad service and is not rebuilt: this plain stand-in keeps the timer and
 * the unit but fetches nothing. BannerCmsManager and RectCmsManager differ only in their term.
 */
abstract class CmsUpdateTimer(private val termKey: String, private val defaultTerm: Int) {
    var timer: Timer? = null
    var adUnitId: String? = null

    fun start(adUnitId: String) {
        this.adUnitId = adUnitId
        timer?.cancel()
        val minutes = PrefUtil.getInt(defaultTerm, termKey).coerceAtLeast(1)
        timer = Timer().apply { schedule(timerTask { }, 0L, minutes * 60_000L) }
    }
}
