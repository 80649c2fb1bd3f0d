/*
 * Opens the device's clock or calendar app for the target name. Any other name does nothing, and a
 * failed start is logged, not thrown.
 */
package lib.page.core

import android.content.Context
import android.content.Intent
import android.provider.AlarmClock
import lib.page.core.util.CLog

/** Opens the device's clock ("clock") or calendar ("calendar") app from the lock screen. */
object AppLauncher {
    @JvmStatic
    fun launch(context: Context, target: String) {
        val intent = when (target) {
            "clock" -> Intent(AlarmClock.ACTION_SHOW_ALARMS)
            "calendar" -> Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR)
            else -> return
        }
        // Lets the start work from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            CLog.e(e)
        }
    }
}
