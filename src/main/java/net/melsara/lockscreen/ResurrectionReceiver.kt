/*
 * Broadcast receiver that, for any intent it receives, resets several stored flags and restarts
 * ScreenService, using a foreground start on Android O and later.
 */
package net.melsara.lockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import lib.page.core.AppContextHolder
import lib.page.core.ErrorLogger
import lib.page.core.PrefsStore2
import lib.page.core.ServiceStarter
import lib.page.core.util.CLog
import lib.page.core.util.Utils

class ResurrectionReceiver : BroadcastReceiver() {

    init {
        // Fetching the Analytics instance at construction creates it with the app context before
        // onReceive runs.
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext())
    }

    override fun onReceive(context: Context, intent: Intent) {

        CLog.d("RCVTAG", "onReceive ")


        val ctx = AppContextHolder.getAppContext()

        // These writes happen before the service start and are kept even if that start throws.
        PrefsStore2.putBoolean("DO_IT_UPDATE", true)
        PrefsStore2.putLong("REG_DAILY_PRAY_UPDATE", System.currentTimeMillis())
        PrefsStore2.putBoolean("MAIN_PHOTO_AFFIRMATION", false)
        PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)

        CLog.d("DEVTAG_SERVICE", "START_SERVICE!!")
        val intentService = Intent(ctx, ScreenService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ServiceStarter.startForeground(ctx, intentService)
            } catch (e: Exception) {
                // A failed foreground start is logged and swallowed, so the broadcast still
                // completes.
                ErrorLogger.logException(e, e)
            }

        } else {
            ctx.startService(intentService)
        }

    }
}
