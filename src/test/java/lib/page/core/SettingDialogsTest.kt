/*
 * Shows each settings dialog on a plain Activity, drives its views and checks what it saves and
 * reports. The alarm dialog stays open and saves nothing while a time is incomplete. On a valid
 * range it closes, calls its listener once and stores the range in AlarmOffSettings. The theme
 * dialog stores the picked mode under "UI_DARK_MODE" and reports it once. The click throttle is
 * reset after every test, so each test's clicks are handled afresh.
 */
package lib.page.core

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** What the settings screen's dialogs store when confirmed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class SettingDialogsTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    /**
     * Created for each test instance, so every test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun alarmOffRangeIsSavedOnlyWhenComplete() {
        var confirmed = 0
        val dialog = AlarmTimeDialog(activity).apply {
            listener = object : AlarmTimeDialog.OnIntervalChangeListener { override fun onIntervalChanged() { confirmed++ } }
        }
        dialog.show()
        // Lets work posted while showing run before the views are looked up.
        ShadowLooper.idleMainLooper()
        val end = dialog.findViewById<EditText>(net.melsara.R.id.edit_end_time)
        dialog.findViewById<CheckBox>(net.melsara.R.id.check_alarm).isChecked = true
        // "08:" is an incomplete time, so OK must neither close the dialog nor enable the alarm.
        end.setText("08:")
        dialog.findViewById<Button>(net.melsara.R.id.button_ok).performClick()
        assertTrue(dialog.isShowing)
        assertFalse(AlarmOffSettings.alarmEnabled)

        end.setText("07:30")
        dialog.findViewById<Button>(net.melsara.R.id.button_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, confirmed)
        assertTrue(AlarmOffSettings.alarmEnabled)
        // The start kept its default "07:00" and the range is shown joined by "~".
        assertEquals("07:00~07:30", AlarmOffSettings.timeRangeText())

        // A range in hour 0 is kept too.
        val night = AlarmTimeDialog(activity).apply { show() }
        ShadowLooper.idleMainLooper()
        night.findViewById<CheckBox>(net.melsara.R.id.check_alarm).isChecked = true
        // A start in hour 0 is kept and not treated as empty.
        night.findViewById<EditText>(net.melsara.R.id.edit_start_time).setText("00:30")
        night.findViewById<EditText>(net.melsara.R.id.edit_end_time).setText("01:00")
        night.findViewById<Button>(net.melsara.R.id.button_ok).performClick()
        assertFalse(night.isShowing)
        assertEquals("00:30~01:00", AlarmOffSettings.timeRangeText())
    }

    @Test
    fun themeChoiceIsStoredAndReportedOnce() {
        val reported = mutableListOf<Int>()
        val dialog = ThemeSettingDialog(activity).apply { themeChangeListener = { reported += it } }
        dialog.show()
        ShadowLooper.idleMainLooper()
        dialog.findViewById<RadioButton>(net.melsara.R.id.radio_dark).performClick()
        // Picking dark reports 2 exactly once and stores the same value.
        assertEquals(listOf(2), reported)
        assertEquals(2, PrefsStore.getInt(0, "UI_DARK_MODE"))
    }
}
