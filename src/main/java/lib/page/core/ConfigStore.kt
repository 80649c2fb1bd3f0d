package lib.page.core

import java.util.Locale

/**
 * The app's language and content constants (AppConfig.holder, read as AppConfig.mConstants and
 * AppConfig.current()). locale is the language the screens apply; ml_language, when set, is the
 * one the service notification uses; categoryCodes are the codes of new categories.
 */
class ConfigStore {
    var locale: Locale = Locale.getDefault()
    var ml_language: Locale? = null
    var categoryCodes: Set<Int> = emptySet()

    fun locale() = locale
}
