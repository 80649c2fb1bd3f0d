package lib.page.core

/**
 * App-wide ad manager: a plain stand-in for the ad service (no ad network is rebuilt here). It keeps
 * the app key it is initialised with and the keys it was asked to preload; no ad ever loads.
 */
class AdManager private constructor() {
    var appKey: String? = null
        private set
    val preloaded = mutableSetOf<String>()

    fun init(key: String) {
        appKey = key
    }

    fun preload(key: String) {
        preloaded += key
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun instance(): AdManager = instance
    }
}
