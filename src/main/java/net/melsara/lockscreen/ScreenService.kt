/*
 * Long-running service that owns the screen receiver and the refresh receiver. Each onStartCommand
 * registers whichever receiver is missing, launches a ScreenRefreshTask on the main app scope and
 * returns START_STICKY. onTaskRemoved drops only the refresh receiver, and onDestroy unregisters
 * both.
 */
package net.melsara.lockscreen

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import lib.page.core.AppContextHolder
import lib.page.core.AppScopes
import lib.page.core.BaseService
import lib.page.core.KeyguardHelper
import lib.page.core.RefreshReceiver
import lib.page.core.ScreenRefreshTask
import lib.page.core.SettingsStore
import lib.page.core.util.CLog

@AndroidEntryPoint(BaseService::class)
class ScreenService : Hilt_ScreenService() {
    /**
     * Null means not registered. The fields are cleared after unregistering, so a later start
     * registers a fresh receiver and no receiver is unregistered twice.
     */
    var screenReceiver: ScreenNReceiver? = null
    var refreshReceiver: RefreshReceiver? = null

    @Inject
    lateinit var keyguardHelper: KeyguardHelper

    @Inject
    lateinit var settingsStore: SettingsStore


    /**
     * Returns null, so other components cannot bind to this service; it can only be started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        CLog.i("ScreenService onDestroy()")
        screenReceiver?.let {
            unregisterReceiver(it)
            screenReceiver = null
        }
        refreshReceiver?.let {
            unregisterReceiver(it)
            refreshReceiver = null
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        CLog.d("onStartCommand")

        // Repeated start commands reuse the existing receiver, so screen on, screen off and user
        // present broadcasts are each delivered once.
        if (screenReceiver == null) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_USER_PRESENT)
            val receiver = ScreenNReceiver()
            screenReceiver = receiver
            registerReceiver(receiver, filter)
        }

        if (refreshReceiver == null) {
            val receiver = RefreshReceiver()
            refreshReceiver = receiver

            val filter = IntentFilter()
            filter.addAction(AppContextHolder.INTENT_ACTION_REFRESH_CONTENT)

            // 4 = RECEIVER_NOT_EXPORTED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The flag keeps the refresh broadcast limited to this app; older versions use the
                // plain overload.
                registerReceiver(receiver, filter, 4)
            } else registerReceiver(receiver, filter)
        }

        AppScopes.main.launch {
            // A new refresh task runs on every start command, including restarts by the system
            // after START_STICKY.
            ScreenRefreshTask(this@ScreenService).invoke(this)
        }
        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        CLog.i("LockScreenService onTaskRemoved()")

        // A later onStartCommand registers a new refresh receiver, while the screen receiver stays
        // registered until onDestroy.
        refreshReceiver?.let {
            unregisterReceiver(it)
            refreshReceiver = null
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
