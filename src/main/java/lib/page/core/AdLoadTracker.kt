package lib.page.core

import lib.page.core.util.EventLogger

/** Records how each action's full-screen ad waterfall ended (AdFullDialog). */
object AdLoadTracker {
    /** The last outcome per action: true once an ad loaded, false when the waterfall ran out. */
    val results = HashMap<String, Boolean>()

    @JvmStatic
    fun track(action: String, loaded: Boolean) {
        results[action] = loaded
        if (!loaded) FullAdManager.onLoadEnd(action)
        EventLogger.sendEventLog(if (loaded) "adf_filled_$action" else "adf_empty_$action")
    }
}
