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

/**
 * J33 (real app, Hilt): the alarm-off row opens its dialog; OK stores the range and the row shows it.
 * J36: the feedback, rate and app info rows send their intents; the app info row shows the version.
 */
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

    @Test
    fun supportRowsSendTheirIntents() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        fun open(row: View): android.content.Intent {
            resetClickThrottle()
            row.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        with(activity.binding) {
            assertEquals("${activity.getString(R.string.app_name)} v1.0", itemAppInfo.textItemSettingTitle.text.toString())
            assertEquals("mailto", open(itemFeedback.root).data?.scheme)
            assertEquals("market://details?id=net.melsara", open(itemGoPlaystore.root).dataString)
            assertEquals("https://play.google.com/store/apps/details?id=net.melsara", open(itemAppInfo.root).dataString)
        }
    }
}
