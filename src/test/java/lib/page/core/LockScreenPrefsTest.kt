/*
 * Checks that the preference facades SettingPreference, LockScreenPrefs, LockScreenConfig,
 * OffAppSettings and UnlockWordStore read and write the same stored values. The tests start from
 * the defaults: off mode "0", hide time 0, alarm off and unlock word "happy". Each write through
 * one facade must be visible through the others.
 */
package lib.page.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Lock-screen settings: what the settings screen writes is what the receiver reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class LockScreenPrefsTest {
    @Test
    fun offAppTimeoutIsReadBackByTheReceiverAndTheSettingRows() {
        assertEquals("0", LockScreenPrefs.turnOffMode)
        assertEquals(0L, LockScreenConfig.hideTimeMil.toLong())
        // 600000 ms puts the expiry ten minutes ahead.
        val expiry = System.currentTimeMillis() + 600000
        SettingPreference.setOffAppTimeout("repeat_10", expiry.toString())
        assertEquals("repeat_10", LockScreenPrefs.turnOffMode)
        assertEquals("repeat_10", OffAppSettings.timeout)
        assertEquals("repeat_10", LockScreenConfig.offForApp)
        assertEquals(expiry, LockScreenPrefs.turnOffTime.toLong())
        // An expired one-shot mode is reset by the receiver to "never turned off".
        LockScreenPrefs.save("0", "0")
        assertEquals("0", OffAppSettings.timeout)
    }

    @Test
    fun alarmRangeDefaultFitsTheReceiversFixedPositions() {
        // The 11 characters are the start at 0–5, a separator at 5 and the end at 6–11, by default
        // "07:00" and "08:00".
        val range = LockScreenPrefs.alarmTimeRange()
        assertEquals(11, range.length)
        assertEquals("07:00", range.substring(0, 5))
        assertEquals("08:00", range.substring(6, 11))
        assertEquals(range, SettingPreference.start_alarmTimer())
        assertFalse(LockScreenPrefs.alarmEnabled)
        assertFalse(SettingPreference.active_alarmTimer)
    }

    @Test
    fun unlockWordKeepsTheTypedWordOnlyForEdit() {
        assertEquals("happy", UnlockWordStore.load())
        // In mode "edit" the typed word itself is stored.
        SettingPreference.setUnlockWord("edit", "courage")
        assertEquals("courage", UnlockWordStore.load())
        assertEquals("courage", SettingPreference.getUnlockWordKey())
        // Any other mode stores the mode name, here "unlock", and the empty word is not kept.
        SettingPreference.setUnlockWord("unlock", "")
        assertEquals("unlock", UnlockWordStore.load())
    }
}
