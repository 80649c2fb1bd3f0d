package lib.page.core

import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Refreshes the banner ad settings of an ad unit from the ad CMS every "cms_update_term"
 * minutes. The CMS is an ad service and is not rebuilt: this plain stand-in keeps the timer and
 * the unit but fetches nothing.
 */
class BannerCmsManager private constructor() {
    var timer: Timer? = null
    var adUnitId: String? = null

    fun start(adUnitId: String) {
        this.adUnitId = adUnitId
        timer?.cancel()
        val minutes = PrefUtil.getInt(DEFAULT_TERM, TERM_KEY).coerceAtLeast(1)
        timer = Timer().apply { schedule(timerTask { }, 0L, minutes * 60_000L) }
    }

    companion object {
        private const val TERM_KEY = "cms_update_term"
        private const val DEFAULT_TERM = 60
        private val shared by lazy { BannerCmsManager() }

        @JvmStatic
        fun getInstance(): BannerCmsManager = shared
    }
}
