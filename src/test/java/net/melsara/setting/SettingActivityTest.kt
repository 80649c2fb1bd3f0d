/*
 * Starts SettingActivity with the real app, taps its rows, and works the dialogs they open, found
 * through ShadowDialog.getLatestDialog after the main looper is idled. Stored choices are read
 * back through LockScreenPrefs and SettingPreference and compared with each row's summary text.
 * Row taps pass through the shared click throttle, so it is reset after every test and before each
 * repeated tap within a test. The support rows are checked by the intents that their taps start.
 */
package net.melsara.setting

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import lib.page.core.AlarmTimeDialog
import lib.page.core.LockScreenPrefs
import lib.page.core.OffAppDialog
import lib.page.core.SettingPreference
import lib.page.core.UnlockWordDialog
import androidx.recyclerview.widget.RecyclerView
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
 * With the real app and Hilt, the alarm-off row opens its dialog; OK stores the range and the row shows it.
 * The feedback, rate and app info rows send their intents; the app info row shows the version.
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
        // Idles the looper so any posted work that shows the dialog has run before getLatestDialog
        // is called.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AlarmTimeDialog)
        // Checking the alarm box and pressing OK without changing any time stores the range that
        // the row then shows as 07:00~08:00.
        dialog.findViewById<CheckBox>(R.id.check_alarm).isChecked = true
        dialog.findViewById<Button>(R.id.button_ok).performClick()

        assertEquals(View.VISIBLE, summary.visibility)
        assertEquals("07:00~08:00", summary.text.toString())
    }

    @Test
    fun offAppDialogOpensOnTheStoredChoiceAndKeepsIt() {
        // The choice is stored before the screen opens, so the dialog's adapter must start on key
        // 60 and done must leave it unchanged.
        LockScreenPrefs.save("60", "0")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        activity.binding.itemOffApp.root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as OffAppDialog
        assertEquals("60", dialog.adapter!!.getSelectedKey())
        dialog.findViewById<Button>(R.id.button_done).performClick()
        assertEquals("60", LockScreenPrefs.turnOffMode)
    }

    /** A preset unlock word is stored by its key, a typed one as typed; the row shows the word. */
    @Test
    fun unlockWordChoiceIsStoredAndShown() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        val summary = activity.binding.itemOkButtonString.textItemSettingSummary
        // Each call reopens the dialog, lays its list out at 800 by 800 so the row children exist,
        // taps a row, and presses done. If typed text is given, it is entered after the row is
        // picked.
        fun choose(row: Int, typed: String?) {
            resetClickThrottle()
            activity.binding.itemOkButtonString.root.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as UnlockWordDialog
            val list = dialog.findViewById<RecyclerView>(R.id.list)
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 800, 800)
            list.getChildAt(row).findViewById<View>(R.id.layout_item).performClick()
            typed?.let { dialog.getEditUserInput().setText(it) }
            dialog.findViewById<Button>(R.id.button_done).performClick()
        }

        choose(1, null)
        // Row 1 stores its key, unlock, while the summary shows that key's display text.
        assertEquals("unlock", SettingPreference.getUnlockWordKey())
        assertEquals("Slide to unlock", summary.text.toString())

        // Row 2 with typed text stores the text itself as the key, and the summary shows it
        // unchanged.
        choose(2, "Go on")
        assertEquals("Go on", SettingPreference.getUnlockWordKey())
        assertEquals("Go on", summary.text.toString())
    }

    @Test
    fun supportRowsSendTheirIntents() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        // nextStartedActivity hands over the next intent the activity started, so each row is
        // tapped once and its intent read once.
        fun open(row: View): android.content.Intent {
            resetClickThrottle()
            row.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        with(activity.binding) {
            assertEquals("${activity.getString(R.string.app_name)} v1.0", itemAppInfo.textItemSettingTitle.text.toString())
            // Only the scheme of the feedback intent is checked, not its address. The rate row and
            // the app info row point at the same store page, one as a market link and one as a web
            // link.
            assertEquals("mailto", open(itemFeedback.root).data?.scheme)
            assertEquals("market://details?id=net.melsara", open(itemGoPlaystore.root).dataString)
            assertEquals("https://play.google.com/store/apps/details?id=net.melsara", open(itemAppInfo.root).dataString)
        }
    }
}
