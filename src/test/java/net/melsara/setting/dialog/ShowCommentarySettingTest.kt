package net.melsara.setting.dialog

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.os.Looper
import android.view.View
import java.util.concurrent.TimeUnit
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import net.melsara.R
import net.melsara.setting.SettingActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** With the real app and Hilt, the AI row's dialog shows the stored SHOW_COMMENTARY_BUTTON on its switch; one tap turns it off and stores it. */
@RunWith(RobolectricTestRunner::class)
class ShowCommentarySettingTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private fun waitFor(check: () -> Boolean) {
        // The read and the write run on Dispatchers.IO inside Orbit intents that start on the main looper.
        val deadline = System.currentTimeMillis() + 5_000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        if (!check()) throw AssertionError("screen never reached the expected state")
    }

    @Test
    fun switchShowsTheStoredSettingAndOneTapTurnsItOff() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        prefs.edit().putBoolean("SHOW_COMMENTARY_BUTTON", true).commit()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        val switch = open(activity)
        waitFor { switch.isChecked }

        switch.performClick()
        waitFor { !prefs.getBoolean("SHOW_COMMENTARY_BUTTON", true) }
        assertFalse(switch.isChecked)

        // Opened again, the dialog shows the stored "off" (its state starts on) and stores nothing new.
        switch.rootView.findViewById<View>(R.id.button_close).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag(TAG) == null }
        val again = open(activity)
        waitFor { !again.isChecked }
        shadowOf(Looper.getMainLooper()).idle(500, TimeUnit.MILLISECONDS)
        assertFalse(prefs.getBoolean("SHOW_COMMENTARY_BUTTON", true))
    }

    /** Taps the AI row as the user does (past the app's click throttle) and returns the dialog's switch. */
    private fun open(activity: SettingActivity): Switch {
        resetClickThrottle()
        shadowOf(Looper.getMainLooper()).idle(200, TimeUnit.MILLISECONDS)
        activity.binding.fieldAiCounsel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(TAG) as DialogFragment
        return dialog.requireView().findViewById(R.id.switch_commentary)
    }

    private companion object {
        const val TAG = "ShowCommentarySettingDialogFragment"
    }
}
