/*
 * Starts ScreenService from the background, tagging the intent with "start_from" set to
 * "ServiceWorker". On Android 13 and later it does this only when notification permission is
 * granted. On Oreo and later it goes through ServiceStarter instead of startService. Failures are
 * sent to ErrorLogger, and the worker still reports success.
 */
package net.melsara.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import lib.page.core.AppContextHolder
import lib.page.core.ErrorLogger
import lib.page.core.ServiceStarter
import net.melsara.lockscreen.ScreenService

class ServiceWorker(val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork() : Result {
        Log.e("JDI","Service Workder111")
        val context = AppContextHolder.getAppContext()
        try {
            // From TIRAMISU on, if POST_NOTIFICATIONS is missing the worker starts nothing and
            // still succeeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val serviceIntent = Intent(appContext, ScreenService::class.java)
                    serviceIntent.putExtra("start_from", "ServiceWorker")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK Version O-oreo
                        ServiceStarter.start(appContext, serviceIntent)
                    } else {
                        appContext.startService(serviceIntent)
                    }
                }
            }else{
                val serviceIntent = Intent(appContext, ScreenService::class.java)
                // Below Oreo the intent goes out without the "start_from" extra, unlike the other
                // paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK Version O-oreo
                    serviceIntent.putExtra("start_from", "ServiceWorker")
                    ServiceStarter.start(appContext, serviceIntent)
                } else {
                    appContext.startService(serviceIntent)
                }
            }


        }catch (e: Exception){
            ErrorLogger.log(e, e)
        }
        return Result.success()
    }
}
