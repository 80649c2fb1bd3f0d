package lib.page.core

import android.app.Activity
import android.app.Application
import android.content.Context
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * Application base of the app: holds the application context for code that has no context of its
 * own, and shows the app-open ad for the intro screen.
 */
open class BaseApplication2 : Application() {

    fun interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    /**
     * App-open ad: a plain stand-in for the ad service, which never has an ad loaded. It reports
     * "not ready" (type 4), the event the intro waits for to move on, and completes the show.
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
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
