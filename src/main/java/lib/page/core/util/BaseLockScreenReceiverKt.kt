/*
 * Defines the Context.isBackground extension that BaseLockScreenReceiver uses to decide on the
 * delayed full-screen notification.
 */
@file:JvmName("BaseLockScreenReceiverKt")

package lib.page.core.util

import android.app.ActivityManager
import android.content.Context

// True unless this app's process is found running in the foreground; false on any error
fun Context.isBackground(): Boolean {
    try {
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        // Only the process named after the package is checked; if none matches, the function falls
        // through to true.
        for (appProcess in appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    true
                else
                    false
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }

    return true
}
