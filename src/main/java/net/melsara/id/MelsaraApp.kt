/*
 * Application class that sets shared process state before other components use it. onCreate
 * initializes Firebase, fills the AppContextHolder channel ids and delivery database name, and
 * installs a ConfigStore as AppConfig.holder. It then starts the ad SDK only when AdPolicy allows
 * it. WorkManager is handed the Hilt worker factory so that injected workers can be built.
 */
package net.melsara.id

import android.app.LocaleManager
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import lib.page.core.AdManager
import lib.page.core.AdPolicy
import lib.page.core.AppConfig
import lib.page.core.AppContextHolder
import lib.page.core.BaseApplication
import lib.page.core.ConfigStore
import lib.page.core.util.ToastUtil2
import java.util.Locale
import net.melsara.R

@HiltAndroidApp(BaseApplication::class)
class MelsaraApp : Hilt_MelsaraApp(), Configuration.Provider {
    companion object {
        /**
         * Key passed to AdManager.init when AdPolicy allows ads.
         */
        private const val AD_APP_KEY = "YOUR_AD_APP_KEY"
    }

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /** The AI counsellor's built-in model settings (res/values/ai_gpt_settings.xml). */
    override val apiKey: String get() = getString(R.string.gpt_api_key)
    override val counselPrompt: String get() = getString(R.string.gpt_counsel_prompt)
    override val affirmationPrompt: String get() = getString(R.string.gpt_affirmation_prompt)
    override val quotePrompt: String get() = getString(R.string.gpt_quote_prompt)

    /**
     * Lets WorkManager build workers through the injected HiltWorkerFactory, so it must not run
     * before Hilt has injected workerFactory.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // FirebaseInitProvider (manifest) creates the default FirebaseApp on a device; a host that
        // creates no content providers (Robolectric) gets it here. A second call returns the first app.
        FirebaseApp.initializeApp(this)

        // Both channel ids are derived from the package name, e.g. a package "a.b" gives
        // "a.b.lockscreenservice_silent5".
        AppContextHolder.SERVICE_CHANNEL_ID = "${applicationContext.packageName}.lockscreenservice_silent5"
        AppConfig.holder = ConfigStore()
        ToastUtil2.setContext(applicationContext)

        AppContextHolder.RECEIVE_CHANNEL_ID = "${applicationContext.packageName}.fullscreenintent_silent_v4"
        // The delivery content database that ships in assets (databases/delivery.sql).
        AppContextHolder.DELIVERY_DB_PATH = "delivery.db"

        // When AdPolicy refuses ads, AdManager is never initialized in this process.
        if (AdPolicy.shouldLoadAds(this)) {
            AdManager.instance().init(AD_APP_KEY)
        }
    }


    /**
     * Applies the locale from AppConfig: API 33 and later go through the system LocaleManager, and
     * older versions go through AppCompatDelegate, which stores the choice for AppCompat
     * activities.
     */
    private fun setAppLocale() {
        val config = AppConfig.current()
        val appLocale = config.locale()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val locales = LocaleList(appLocale)
            val localeManager =
                applicationContext.getSystemService(LocaleManager::class.java)
            localeManager?.setApplicationLocales(locales)
        } else {
            val appLocaleList =
                LocaleListCompat.create(appLocale)
            AppCompatDelegate.setApplicationLocales(appLocaleList)
        }
    }

}
