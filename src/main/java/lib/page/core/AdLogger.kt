package lib.page.core

import android.util.Log

/** Debug log of the ad views, tagged with the class that logs. */
class AdLogger private constructor() {
    companion object {
        private val instance = AdLogger()

        @JvmStatic
        fun getInstance(): AdLogger = instance

        @JvmStatic
        fun log(source: Class<*>, message: String) {
            Log.d(source.simpleName, message)
        }
    }
}
