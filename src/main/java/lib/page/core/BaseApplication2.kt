package lib.page.core

import android.content.Context

/**
 * Application base of the app (the intro casts the application to it): the app-wide AppConfig, and
 * the application context for code that has no context of its own.
 */
open class BaseApplication2 : AppConfig() {

    companion object {
        @JvmStatic
        fun getAppContext(): Context = AppContextHolder.getAppContext()
    }
}
