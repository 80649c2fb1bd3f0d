/*
 * Base for lock-screen activities that applies the app's configured locale to the activity's
 * resources right after the base onCreate runs.
 */
package net.melsara

import android.content.res.Configuration
import android.os.Bundle

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Locale

import lib.page.core.AppConfig
import lib.page.core.BaseActivity2

abstract class LockScreenActivity: BaseActivity2() {

    /**
     * A null AppConfig.mConstants.locale changes nothing. The inner catch prints failures while
     * applying the locale, and the outer catch reports anything else to Crashlytics.
     */
    fun fixLocale() {
        try {
            if (AppConfig.mConstants.locale != null) {
                try {
                    val config = Configuration()
                    config.setLocale(AppConfig.mConstants.locale)
                    Locale.setDefault(AppConfig.mConstants.locale)
                    resources.updateConfiguration(config, resources.displayMetrics)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixLocale()
    }
}
