/*
 * Drives a minimal BaseActivity2 subclass through Robolectric to check the touch gate on
 * showNativeAd. The follow-up work runs on every call, but lastAction is recorded only after a
 * touch has been counted in PrefUtil under ViewExtensions.TOUCH_COUNT. A new intent clears that
 * count. The count lives in preferences, so the test reads it back from there.
 */
package lib.page.core

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import lib.page.core.util.ViewExtensions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A full-screen ad is only tried once the user has touched the screen since the activity was last
 * (re)opened; the work after the ad runs either way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class BaseActivity2TouchGateTest {
    class Host : BaseActivity2() {
        override fun onCreate(bundle: Bundle?) {
            // setTheme must come before super.onCreate for the theme to apply.
            setTheme(R.style.AppTheme)
            super.onCreate(bundle)
        }

        fun touch(action: Int) {
            val now = SystemClock.uptimeMillis()
            // Each event has equal down and event times, lies at (1, 1) and has no meta state.
            dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
        }
    }

    @Test
    fun adIsTriedOnlyAfterATouchAndNewIntentResetsTheCount() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        val activity = controller.get()
        var afterWork = 0

        activity.showNativeAd("main_next") { afterWork++ }
        assertEquals(1, afterWork)
        // With no touch counted yet, the ad is not tried and lastAction stays empty.
        assertEquals("", activity.lastAction)

        activity.touch(MotionEvent.ACTION_DOWN)
        activity.touch(MotionEvent.ACTION_MOVE)
        activity.touch(MotionEvent.ACTION_UP)
        // A down, move, up gesture counts as one touch, not three.
        assertEquals(1, PrefUtil.getInt(0, ViewExtensions.TOUCH_COUNT))

        activity.showNativeAd("main_next") { afterWork++ }
        assertEquals(2, afterWork)
        assertEquals("main_next", activity.lastAction)

        // Delivering a new intent through onNewIntent resets the stored count to 0.
        controller.newIntent(Intent())
        assertEquals(0, PrefUtil.getInt(0, ViewExtensions.TOUCH_COUNT))
        // Cleared by hand, so the next check shows whether showNativeAd sets it again.
        activity.lastAction = ""
        activity.showNativeAd("main_next") { afterWork++ }
        assertTrue(afterWork == 3 && activity.lastAction == "")
    }
}
