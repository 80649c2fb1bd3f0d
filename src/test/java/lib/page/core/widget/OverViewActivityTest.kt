/*
 * Starts OverViewActivity with and without a popup_layout extra. It checks that the given layout
 * is inflated as the popup field's only child, that a touch drag moves the field by the pointer's
 * offset, and that clicking the child finishes the activity. Leaving out the layout is expected to
 * finish the activity as well.
 */
package lib.page.core.widget

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import lib.page.core.AppConfig
import lib.page.core.R
import lib.page.core.util.resetClickThrottle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The overlay popup shows the layout its intent names, follows a drag and closes on a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class OverViewActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), OverViewActivity::class.java)

    @Test
    fun showsTheLayoutFollowsADragAndClosesOnTap() {
        val activity = Robolectric.buildActivity(OverViewActivity::class.java,
            intent().putExtra("popup_layout", R.layout.view_snackbar)).setup().get()
        val field = activity.binding.popupField
        assertEquals(1, field.childCount)

        val startX = field.x
        val startY = field.y
        // Both events share the same down time, and the move comes 10 ms later.
        val time = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Moving from (10, 10) to (40, 25) is a change of 30 and 15, so the field's x and y must
        // grow by exactly those amounts.
        field.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 40f, 25f, 0))
        assertEquals(startX + 30f, field.x, 0.01f)
        assertEquals(startY + 15f, field.y, 0.01f)
        assertFalse(activity.isFinishing)

        // After the drag the activity is still open; a click on the inflated view is what closes
        // it.
        field.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closesAtOnceWithoutALayout() {
        // Without popup_layout, the activity finishes during setup.
        val activity = Robolectric.buildActivity(OverViewActivity::class.java, intent()).setup().get()
        assertTrue(activity.isFinishing)
    }
}
