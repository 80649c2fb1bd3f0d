/*
 * Checks MathUtils' time parsing and formatting, plus UiUtil's number grouping. parseTime turns
 * "HH:mm" into today's epoch millis at the start of the minute when its flag is true, or at the
 * minute's last millisecond when it is false. formatDate follows the default time zone, so the
 * test pins that zone to UTC and restores it afterwards.
 */
package lib.page.core

import android.app.Application
import java.util.Calendar
import java.util.TimeZone
import lib.page.core.util.UiUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MathUtilsTest {
    /** The lock screen's alarm range "HH:mm-HH:mm" includes the whole end minute. */
    @Test
    fun parseTimeGivesTodaysStartAndEndOfTheMinute() {
        val start = Calendar.getInstance().apply { timeInMillis = MathUtils.parseTime("08:00", true) }
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, start.get(Calendar.MINUTE))
        assertEquals(0, start.get(Calendar.SECOND))
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR))

        val end = MathUtils.parseTime("22:30", false)
        // 60_000 ms in a minute, minus 1, gives the last millisecond of 22:30.
        val endOfMinute = MathUtils.parseTime("22:30", true) + 59_999
        assertEquals(endOfMinute, end)
        assertTrue(MathUtils.parseTime("22:30", true) < MathUtils.parseTime("22:31", true))
    }

    /** Install dates are reported to the hour, in the device time zone. */
    @Test
    fun formatsDatesAndCounts() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("2024-03-05 07", MathUtils.formatDate(1_709_622_000_000L, "yyyy-MM-dd HH"))
        } finally {
            // Restored in finally, so a failed assertion can't leave UTC in place for other tests.
            TimeZone.setDefault(zone)
        }
        // Halves round up: 20.5 gives 21.
        assertEquals(21, MathUtils.roundToInt(20.5))
        assertEquals("12,345", UiUtil.getDecimal(12345))
    }
}
