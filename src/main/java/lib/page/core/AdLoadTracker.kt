package lib.page.core

import lib.page.core.util.EventLogger

/** Records how each action's full-screen ad waterfall ended (AdFullDialog); also holds the sign-in's web client id (ProfileFragment). */
object AdLoadTracker {
    /** Placeholder: no OAuth client is registered for this build, so Google Sign-In cannot finish here. */
    const val webClientId = "000000000000-placeholder.apps.googleusercontent.com"

    /** The last outcome per action: true once an ad loaded, false when the waterfall ran out. */
    val results = HashMap<String, Boolean>()

    @JvmStatic
    fun track(action: String, loaded: Boolean) {
        results[action] = loaded
        if (!loaded) FullAdManager.onLoadEnd(action)
        EventLogger.sendEventLog(if (loaded) "adf_filled_$action" else "adf_empty_$action")
    }
}
