package lib.page.core

import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Refreshes the rect ad settings of an ad unit from the ad CMS every "cms_rect_update_term"
 * minutes. The CMS is an ad service and is not rebuilt: this plain stand-in keeps the timer and
 * the unit but fetches nothing.
 */
class RectCmsManager private constructor() {
    var timer: Timer? = null
    var adUnitId: String? = null

    fun start(adUnitId: String) {
        this.adUnitId = adUnitId
        timer?.cancel()
        val minutes = PrefUtil.getInt(DEFAULT_TERM, TERM_KEY).coerceAtLeast(1)
        timer = Timer().apply { schedule(timerTask { }, 0L, minutes * 60_000L) }
    }

    companion object {
        private const val TERM_KEY = "cms_rect_update_term"
        private const val DEFAULT_TERM = 1440
        private val shared by lazy { RectCmsManager() }

        @JvmStatic
        fun getInstance(): RectCmsManager = shared
    }
}
