package lib.page.core

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/** Starts a service as a foreground service from API 26 on (a plain startService below). */
object ServiceStarter {
    @JvmStatic
    fun startForeground(context: Context, intent: Intent) {
        ContextCompat.startForegroundService(context, intent)
    }

    @JvmStatic
    fun start(context: Context, intent: Intent) = startForeground(context, intent)
}
