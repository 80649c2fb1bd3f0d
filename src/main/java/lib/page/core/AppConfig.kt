package lib.page.core

import android.app.Activity
import android.app.Application
import android.content.Context
import lib.page.core.util.FirebaseOpenAdConfig
import java.text.DateFormat
import java.util.Date

/**
 * Application base of the app. It registers itself in AppContextHolder as soon as it has a base
 * context, and its companion gives the app-wide configuration. The instance fields are the
 * built-in GPT defaults that Remote Config values replace; none are built in.
 */
open class AppConfig : Application() {
    open val apiKey = ""
    open val counselPrompt = ""
    open val styleCounselPrompt1 = ""
    open val styleCounselPrompt2 = ""
    open val styleCounselPrompt3 = ""
    open val styleCounselPrompt4 = ""
    open val styleCounselPrompt5 = ""
    open val styleCounselPrompt6 = ""
    open val affirmationPrompt = ""
    open val quotePrompt = ""

    fun interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        AppContextHolder.application = this
    }

    /**
     * App-open ad: a plain stand-in for the ad service (no app-open ad SDK is served to this build),
     * which never has an ad loaded. It reports "not ready" (type 4), the event the intro waits for to
     * move on, and completes the show.
     */
    open fun showAdIfAvailable(
        activity: Activity,
        listener: OnShowAdCompleteListener,
        multiUnit: FirebaseOpenAdConfig.MultiUnit?
    ) {
        EventBus.getDefault().post(AppOpenEvent("", 4))
        listener.onShowAdComplete()
    }

    companion object {
        var holder = ConfigStore()
        val mConstants get() = holder
        var flagWriteHistory = false

        val appContext: Context
            @JvmName("appContext") get() = AppContextHolder.appContext
        val DELIVERY_DB_PATH get() = AppContextHolder.DELIVERY_DB_PATH
        val COMPATIBLE_ANDROID_GO get() = AppContextHolder.COMPATIBLE_ANDROID_GO

        fun current() = holder
        fun getInstance() = AppContextHolder.application as AppConfig
        fun getAppContext() = AppContextHolder.getAppContext()
        fun getMainClass() = AppContextHolder.getMainClass()

        /** Today's date in the device's medium date format. */
        fun today(): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
    }
}
