/*
 * Builds a context whose resources use a requested language. wrap copies the current configuration
 * and reads its locale with the accessor for the running API level. If the language differs, it
 * sets a new locale on the copy and as the JVM default. The copy then becomes a configuration
 * context wrapped in this class.
 */
package lib.page.core.util

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class LocaleContextWrapper(base: Context?) : ContextWrapper(base) {
    companion object {
        @TargetApi(24)
        fun getSystemLocale(config: Configuration): Locale? {
            return config.locales[0]
        }

        @Suppress("deprecation")
        fun getSystemLocaleLegacy(config: Configuration): Locale? {
            return config.locale
        }

        @TargetApi(24)
        fun setSystemLocale(config: Configuration, locale: Locale?) {
            config.setLocale(locale)
        }

        @Suppress("deprecation")
        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        fun wrap(context: Context, language: String): ContextWrapper {
            val currentLocale = context.resources.configuration
            val configuration = Configuration(currentLocale)
            val currSysLocale: Locale?

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                currSysLocale = getSystemLocale(configuration)
            } else {
                currSysLocale = getSystemLocaleLegacy(configuration)
            }

            // The comparison is case-sensitive. An empty or matching language leaves the copied
            // configuration unchanged, while a current en with a request for ko switches to ko.
            if (language != "" && !currSysLocale?.language.equals(language, ignoreCase = false)) {
                val locale = Locale(language)
                Locale.setDefault(locale)

                setSystemLocale(configuration, locale)
            }

            var context = context
            context = context.createConfigurationContext(configuration)

            return LocaleContextWrapper(context)
        }
    }
}
