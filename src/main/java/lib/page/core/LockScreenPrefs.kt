package lib.page.core

/**
 * Lock-screen settings, under the keys and defaults of the setting table (SettingDao):
 * turn-off mode and its expiry time in ms ("0" = never turned off), the alarm-off range
 * "HH:mm~HH:mm" and its switch, the unlock word and the swap-button switch.
 * SettingPreference, LockScreenConfig, OffAppSettings, UnlockWordStore, SettingsStore and AlarmOffSettings name this
 * same store; the members with other names read the same keys.
 */
object LockScreenPrefs {
    private const val KEY_OFF_APP = "key_off_app"
    private const val KEY_OFF_APP_TIME = "key_off_app_Timestamp"
    private const val KEY_OFF_FOR_ALARM = "key_off_for_alarm"
    private const val KEY_ALARM_INTERVAL = "key_off_for_alarm_time_interval"
    private const val KEY_UNLOCK_WORD = "key_unlock_word"
    private const val KEY_BUTTON_SWAP = "key_button_swap"

    val turnOffMode: String get() = PrefsStore.getString(KEY_OFF_APP, "0")
    val turnOffTime: String get() = PrefsStore.getString(KEY_OFF_APP_TIME, "0")
    val offForApp get() = turnOffMode
    val timeout get() = turnOffMode
    val hideTimeMil get() = turnOffTime

    fun save(mode: String, expireTime: String) {
        PrefsStore.putString(KEY_OFF_APP, mode)
        PrefsStore.putString(KEY_OFF_APP_TIME, expireTime)
    }

    fun setOffAppTimeout(mode: String, expireTime: String) = save(mode, expireTime)

    val alarmEnabled get() = PrefsStore.getBoolean(KEY_OFF_FOR_ALARM, false)
    val active_alarmTimer get() = alarmEnabled
    fun alarmTimeRange(): String = PrefsStore.getString(KEY_ALARM_INTERVAL, "07:00~08:00")
    fun start_alarmTimer() = alarmTimeRange()
    fun timeRangeText() = alarmTimeRange()

    fun saveAlarmOff(range: String, enabled: Boolean) {
        PrefsStore.putString(KEY_ALARM_INTERVAL, range)
        PrefsStore.putBoolean(KEY_OFF_FOR_ALARM, enabled)
    }

    /** "happy" or "unlock", or the user's own word when "edit" was chosen with one. */
    fun load(): String = PrefsStore.getString(KEY_UNLOCK_WORD, "happy")
    fun getUnlockWordKey() = load()
    fun setUnlockWord(name: String, word: String) = PrefsStore.putString(KEY_UNLOCK_WORD, word.ifEmpty { name })

    var swapButton: Boolean
        get() = PrefsStore.getBoolean(KEY_BUTTON_SWAP, false)
        set(value) = PrefsStore.putBoolean(KEY_BUTTON_SWAP, value)
}

typealias SettingPreference = LockScreenPrefs
typealias LockScreenConfig = LockScreenPrefs
typealias OffAppSettings = LockScreenPrefs
typealias UnlockWordStore = LockScreenPrefs
typealias SettingsStore = LockScreenPrefs
typealias AlarmOffSettings = LockScreenPrefs
