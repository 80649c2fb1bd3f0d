package lib.page.core

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * Process-wide state of the app: the application (registered by AppConfig when it attaches),
 * notification channel ids, lock-screen status and mode, the registered main activity class and
 * the delivery database settings. AppConfig's companion reads its shared values from here.
 */
object AppContextHolder {
    enum class AppStatus { FOREGROUND, BACKGROUND }
    enum class AppMode { NORMAL_MODE, LOCK_MODE }

    const val INTENT_ACTION_REFRESH_CONTENT = "lib.page.core.action.REFRESH_CONTENT"

    lateinit var application: Application

    val appContext: Context
        @JvmName("appContext") get() = application

    var SERVICE_CHANNEL_ID = "lockscreenservice_silent5"
    var RECEIVE_CHANNEL_ID = "fullscreenintent_silent_v4"

    var status = AppStatus.FOREGROUND
    var mode = AppMode.NORMAL_MODE

    /** Asset file name under assets/databases/ of the delivery database; empty when the app has none. */
    var DELIVERY_DB_PATH = ""
    var DELIVERY_VERSION = 1
    var COMPATIBLE_ANDROID_GO = false

    private var mainClass: Class<out Activity>? = null

    fun getAppContext(): Context = application
    fun getInstance(): Application = application
    fun getBaseAppManager(): Application = application

    fun setMainClass(activity: Activity) {
        mainClass = activity.javaClass
    }

    fun getMainClass() = mainClass
}
