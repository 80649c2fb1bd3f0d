package net.melsara.setting

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import lib.page.core.AlarmTimeDialog
import net.melsara.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J33 (real app, Hilt): the alarm-off row opens its dialog; OK stores the range and the row shows it. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    @Test
    fun alarmOffRangeShowsOnItsRow() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        val summary = activity.binding.itemOffForAlarm.textItemSettingSummary
        assertEquals(View.GONE, summary.visibility)

        activity.binding.itemOffForAlarm.root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AlarmTimeDialog)
        dialog.findViewById<CheckBox>(R.id.check_alarm).isChecked = true
        dialog.findViewById<Button>(R.id.button_ok).performClick()

        assertEquals(View.VISIBLE, summary.visibility)
        assertEquals("07:00~08:00", summary.text.toString())
    }
}
