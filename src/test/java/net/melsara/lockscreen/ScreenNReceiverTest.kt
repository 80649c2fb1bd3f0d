/*
 * Sends screen-off broadcasts to ScreenNReceiver, either directly or through the receiver that
 * ScreenService sets up, and checks whether MainActivity starts as the lock screen.
 * LockScreenPrefs holds a turn-off mode and its expiry time. PrefsStore holds an alarm-range
 * switch and its interval. The receiver checks both before starting anything and rewrites the
 * turn-off pair once it has expired. A start also sets AppContextHolder's status and mode.
 */
package net.melsara.lockscreen

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Looper
import lib.page.core.AppContextHolder
import lib.page.core.LockScreenPrefs
import lib.page.core.PrefsStore
import net.melsara.id.MelsaraApp
import net.melsara.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Screen off opens MainActivity as the lock screen unless it is turned off or in the alarm range. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MelsaraApp::class)
class ScreenNReceiverTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
    }

    /**
     * onReceive is called directly on the test thread, so any activity it starts is already
     * recorded when this returns.
     */
    private fun screenOff() = ScreenNReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))

    @Test
    fun screenServiceGoesForegroundAndItsReceiverOpensTheLockScreen() {
        val controller = Robolectric.buildService(ScreenService::class.java).create()
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1))
        // This is a real broadcast, not a direct call: it reaches ScreenNReceiver only if the
        // created service registered one. Idling the looper delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        controller.destroy()
    }

    @Test
    fun screenOffStartsTheLockScreen() {
        screenOff()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("LOCK_SCREEN_KEY", false))
        assertTrue(started.getBooleanExtra("delivery_reset", false))
        assertTrue(started.getBooleanExtra("LOCK_MODE", false))
        assertEquals(AppContextHolder.AppStatus.BACKGROUND, AppContextHolder.status)
        assertEquals(AppContextHolder.AppMode.LOCK_MODE, AppContextHolder.mode)
    }

    @Test
    fun turnedOffOrAlarmRangeShowsNothing() {
        // Mode one_hour with an expiry 3600000 ms ahead means the lock screen is turned off for
        // now, so nothing starts.
        LockScreenPrefs.save("one_hour", (System.currentTimeMillis() + 3600000).toString())
        screenOff()
        assertNull(shadowOf(app).nextStartedActivity)

        // The turn-off mode is cleared, but an alarm interval of 00:00~23:59 covers the whole day
        // and again stops the start.
        LockScreenPrefs.save("0", "0")
        PrefsStore.putBoolean("key_off_for_alarm", true)
        PrefsStore.putString("key_off_for_alarm_time_interval", "00:00~23:59")
        screenOff()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun expiredTurnOffModesShowAgainAndRepeatModesReArm() {
        val before = System.currentTimeMillis()
        // The expiry is one millisecond in the past, so repeat_10 shows the lock screen again. It
        // keeps its mode and moves the expiry at least 600000 ms, ten minutes, past the test's
        // start time.
        LockScreenPrefs.save("repeat_10", (before - 1).toString())
        screenOff()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("repeat_10", LockScreenPrefs.turnOffMode)
        assertTrue(LockScreenPrefs.turnOffTime.toLong() >= before + 10 * 60 * 1000)

        // An expired one_hour also shows the lock screen, but its mode drops back to "0" instead
        // of re-arming.
        LockScreenPrefs.save("one_hour", (before - 1).toString())
        screenOff()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("0", LockScreenPrefs.turnOffMode)
    }
}
