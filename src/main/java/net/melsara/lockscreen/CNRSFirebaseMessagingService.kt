/*
 * Handles incoming FCM messages by starting the lock screen ScreenService. On Android O and later,
 * only high priority messages start it directly; on Q and later those messages first log the
 * overlay and notification permission state. Normal priority messages instead schedule a unique
 * ServiceWorker that runs every six hours. Any message whose data has urgent set to "1" also
 * triggers a remote config fetch and ad preloads, whatever happened on the service path.
 */
package net.melsara.lockscreen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import lib.page.core.AdManager
import lib.page.core.AppContextHolder
import lib.page.core.ErrorLogger
import lib.page.core.InterstitialManager
import lib.page.core.PrefsStore2
import lib.page.core.ServiceStarter
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons
import net.melsara.util.ServiceWorker

class CNRSFirebaseMessagingService : FirebaseMessagingService() {
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val manufacturer = Build.MANUFACTURER
        // Every received message logs an event whose name ends with the device manufacturer
        // string.
        EventLogger.sendEventLog("FCMReceived_$manufacturer")
        CLog.e("DEVTAG", "onMessageReceived : $remoteMessage")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val priority = remoteMessage.priority

                // Only high priority messages start ScreenService directly on Android O and later;
                // all others go to the WorkManager schedule below.
                if (priority == RemoteMessage.PRIORITY_HIGH) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        try {
                            // The suffix is "_alarm_ok" only on API 33 and later with
                            // POST_NOTIFICATIONS granted, so below API 33 it is always empty.
                            val canPostNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(
                                        applicationContext,
                                        Manifest.permission.POST_NOTIFICATIONS
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    "_alarm_ok"
                                } else {
                                    ""
                                }
                            } else {
                                ""
                            }

                            // The name starts with event_overlay_granted or
                            // event_overlay_no_granted, depending on the overlay permission.
                            val eventName =
                                "event_" +
                                if (Settings.canDrawOverlays(applicationContext)) {
                                    "overlay_granted"
                                } else {
                                    "overlay_no_granted"
                                } + canPostNotification


                            // getAdvertisingIdInfo blocks the calling thread and can throw; if it
                            // fails, the event is skipped and the exception is caught and sent to
                            // Crashlytics.
                            val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(AppContextHolder.getAppContext()).id
                            EventLogger.sendEventLog(
                                eventName,
                                bundleOf(
                                    Pair("os", Build.VERSION.SDK_INT),
                                    Pair("manufacture", manufacturer),
                                    Pair("ad_id", advertisingId)
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                    CLog.d("DEVTAG_SERVICE", "START_SERVICE!!")
                    val ctx = AppContextHolder.getAppContext()
                    val intent = Intent(ctx, ScreenService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            // A failed foreground start is recorded in Crashlytics and swallowed,
                            // so the urgent check below still runs.
                            ServiceStarter.startForeground(ctx, intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }

                    } else {
                        ctx.startService(intent)
                    }
                } else {
                    // The six hour period plus the six hour initial delay means the first
                    // ServiceWorker run comes about six hours after enqueueing.
                    val workRequest = PeriodicWorkRequest.Builder(
                        ServiceWorker::class.java,
                        6L,
                        TimeUnit.HOURS
                    ).setInitialDelay(6L, TimeUnit.HOURS).build()

                    // The work is keyed by package name with KEEP, so repeated normal priority
                    // messages keep the existing schedule instead of resetting its delay.
                    WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                        packageName,
                        ExistingPeriodicWorkPolicy.KEEP,
                        workRequest
                    )
                }


            } else {
                CLog.d("DEVTAG_SERVICE", "START_SERVICE!!")
                val ctx = AppContextHolder.getAppContext()
                val intent = Intent(ctx, ScreenService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ServiceStarter.startForeground(ctx, intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                } else {
                    ctx.startService(intent)
                }
            }
        } catch (e: Exception) {
            // Any other failure in the start logic goes to ErrorLogger and does not stop the
            // urgent handling below.
            ErrorLogger.logException(e, e)
        }


        val urgent = remoteMessage.data["urgent"]
        // Only the exact string "1" counts; a missing key or any other value skips the fetch.
        if (urgent != null && urgent == "1") {
            CLog.v("FCM", "Urgent fetch")
            EventLogger.sendEventLog("FCMReceived_UrgentFetch")
            Extensitons.performUrgentRemoteConfigFetch()
            // Ads are preloaded only when a key is stored under KEY_APP_AD; with no key, only the
            // config fetch runs.
            val key = PrefsStore2.getString("KEY_APP_AD", null)
            if (key != null) {
                AdManager.instance().preload(key)
                InterstitialManager.instance().preload(key)
            }
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The new token is only logged here.
        CLog.i("DEVTAG", "onNewToken $token")
    }

}
