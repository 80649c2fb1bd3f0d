package lib.page.core

/**
 * Interstitial ad manager: a plain stand-in for the ad service (no ad network is rebuilt here). It
 * keeps the keys it was asked to preload; no ad ever loads.
 */
class InterstitialManager private constructor() {
    val preloaded = mutableSetOf<String>()

    fun preload(key: String) {
        preloaded += key
    }

    companion object {
        private val instance = InterstitialManager()

        @JvmStatic
        fun instance(): InterstitialManager = instance
    }
}
