/*
 * Lock screen receiver that supplies the rules used by BaseLockScreenReceiver: whether a
 * user-chosen turn-off period is still active and whether the current time falls inside the alarm
 * window. It also sets MainActivity as its mainClass before each onReceive.
 */
package net.melsara.lockscreen

import android.content.Context
import android.content.Intent
import lib.page.core.LockScreenPrefs
import lib.page.core.MathUtils
import lib.page.core.util.BaseLockScreenReceiver
import net.melsara.main.MainActivity

class ScreenNReceiver : BaseLockScreenReceiver<MainActivity>() {
    /**
     * Returns true while a turn-off period is in effect. Once turnOffTime has passed, a repeat
     * mode rolls the end forward, e.g. repeat_10 at time t stores t + 600000 ms, and any other
     * mode except "0" is reset to "0".
     */
    override fun checkTurnOff(): Boolean {
        val turnOffMode = LockScreenPrefs.turnOffMode
        val turnOffTime = LockScreenPrefs.turnOffTime.toLong()
        val curTime = System.currentTimeMillis()

        // Mode "0" means no turn-off, whatever time is stored.
        if (turnOffMode.contentEquals("0")) {
            return false

        } else if (turnOffMode.contentEquals("repeat_10")) {

            if (curTime > turnOffTime) {
                LockScreenPrefs.save(
                    "repeat_10",
                    (curTime + 10 * 60 * 1000).toString()
                )
                return false
            }
        } else if (turnOffMode.contentEquals("repeat_30")) {

            if (curTime > turnOffTime) {
                LockScreenPrefs.save(
                    "repeat_30",
                    (curTime + 30 * 60 * 1000).toString()
                )
                return false
            }
        } else {
            if (curTime > turnOffTime) {
                LockScreenPrefs.save("0", "0")
                return false
            }
        }

        return true
    }

    override fun checkAlarmTime(): Boolean {
        val alarmEnabled = LockScreenPrefs.alarmEnabled
        val alarmTimeRange = LockScreenPrefs.alarmTimeRange()

        // Range is formatted as "HH:mm-HH:mm"
        if (alarmTimeRange.length == 11) {
            val startTimeT = alarmTimeRange.substring(0, 5)
            val endTimeT =
                alarmTimeRange.substring(6, 11)

            val curTime = System.currentTimeMillis()

            val startTime = MathUtils.parseTime(startTimeT, true)
            val endTime = MathUtils.parseTime(endTimeT, false)

            if (alarmEnabled) {
                // Both ends of the range are inclusive, and a disabled alarm returns false even
                // when the range is valid.
                return curTime >= startTime && curTime <= endTime
            }
        }

        return false
    }

    override fun showPinCodeUI(context: Context) {
    }

    override fun bootComplete(context: Context) {
        showLockScreenUi(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Set before super.onReceive so the base receiver sees MainActivity on every broadcast.
        mainClass = MainActivity::class.java
        super.onReceive(context, intent)
    }

}
