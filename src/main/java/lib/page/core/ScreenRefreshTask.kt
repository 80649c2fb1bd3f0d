package lib.page.core

import android.app.NotificationManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import lib.page.core.util.CLog

/**
 * Posts the lock-screen service's ongoing notification again, so a changed language or channel
 * reaches it. Run on every service start and on INTENT_ACTION_REFRESH_CONTENT.
 */
class ScreenRefreshTask(private val context: Context) {
    operator fun invoke(scope: CoroutineScope) {
        try {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(BaseService.SERVICE_NOTI_ID, ServiceNotification(null, null).buildNotification())
        } catch (e: Exception) {
            CLog.e(e)
        }
    }
}
