/*
 * Starts the real ThemeActivity under Robolectric and checks two paths. Tapping the second
 * font-theme button checks it, unchecks the first, and stores position 1 under THEME_POS. Tapping
 * the palette field starts MainActivity with an extra asking it to open the font colour picker.
 * The click throttle is static, so the @After hook resets it to keep it from blocking the next
 * test's first tap.
 */
package net.melsara.category.theme

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import lib.page.core.PrefsStore
import net.melsara.R
import net.melsara.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With the real app and Hilt, a font theme tap is stored and shown; the palette opens the colour picker on the main screen. */
@RunWith(RobolectricTestRunner::class)
class ThemeActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    @Test
    fun fontThemeIsStoredAndPaletteOpensTheMainScreenPicker() {
        val activity = Robolectric.buildActivity(ThemeActivity::class.java).setup().visible().get()
        val theme0 = activity.findViewById<CompoundButton>(R.id.check_theme0)
        val theme1 = activity.findViewById<CompoundButton>(R.id.check_theme1)
        val now = SystemClock.uptimeMillis()
        // The tap is sent as a single ACTION_UP MotionEvent at (1, 1), and the main looper is
        // idled next so that any work the tap posted runs before the checks.
        theme1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(theme1.isChecked)
        assertFalse(theme0.isChecked)
        assertEquals(1, PrefsStore.getInt(0, "THEME_POS"))

        activity.findViewById<View>(R.id.field_pallet).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("showDialogColorPicker_FONT", false))
    }
}
