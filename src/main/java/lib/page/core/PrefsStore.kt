package lib.page.core

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kotlin.math.roundToInt

/**
 * Key/value settings of the app, kept in the default SharedPreferences, where the main screen's
 * listeners (MainItemAdapter, MainViewHolder, MagnifyContentFragment) watch the same keys.
 * Number getters take the default first (getInt(default, key)); the others take the key first.
 * PrefsStore2 names this same store.
 */
object PrefsStore {
    private const val KEY_TEXT_SCALE = "TEXT_SCALE"
    private const val DEFAULT_TEXT_SCALE = 1.0f

    val context: Context
        get() = AppContextHolder.appContext

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun contains(key: String) = prefs.contains(key)

    fun getInt(default: Int, key: String) = prefs.getInt(key, default)
    fun getLong(default: Long, key: String) = prefs.getLong(key, default)
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    fun getString(key: String, default: String?) = prefs.getString(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun setInt(key: String, value: Int) = putInt(key, value)
    fun setLong(key: String, value: Long) = putLong(key, value)
    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)
    fun setString(key: String, value: String?) = putString(key, value)

    fun saveString(context: Context?, key: String, value: String) =
        PreferenceManager.getDefaultSharedPreferences(context ?: this.context).edit().putString(key, value).apply()

    /**
     * The text size of the main items is one stored scale factor (1.0 = the layout's size): the
     * size dialog previews it with setTextSize, saves it with setTextScale, and ThemeColors
     * multiplies its sp sizes by getFontScale.
     */
    fun getTextScale() = prefs.getFloat(KEY_TEXT_SCALE, DEFAULT_TEXT_SCALE)
    fun setTextScale(scale: Float) = prefs.edit().putFloat(KEY_TEXT_SCALE, scale).apply()
    fun getTextSize() = getTextScale()
    fun setTextSize(scale: Float) = setTextScale(scale)
    fun saveTheme(scale: Float) = setTextScale(scale)
    fun getFontScale() = getTextScale()
    fun getFontSizePercent() = (getTextScale() * 100).roundToInt()
}
