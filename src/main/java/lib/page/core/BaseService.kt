package lib.page.core

import android.app.Service

/**
 * Base of the app's long-running services. They are started with startForegroundService, so each
 * goes to the foreground with the silent service notification as soon as it is created.
 */
abstract class BaseService : Service() {
    override fun onCreate() {
        super.onCreate()
        try {
            startForeground(SERVICE_NOTI_ID, ServiceNotification(null, null).buildNotification())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val SERVICE_NOTI_ID = 1
    }
}
