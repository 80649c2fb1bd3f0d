/*
 * Builds the ongoing, silent notification for a foreground service from an optional category and
 * content. It first applies the configured app language to the app context resources. On Android O
 * and later, it then creates the low-importance service channel if it is missing, with badge,
 * lights and vibration off, hidden on the lock screen and with a bundled mute sound. The
 * notification opens MainActivity with the category and content as extras, and the user cannot
 * dismiss it.
 */
package lib.page.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import lib.page.core.util.CLog
import net.melsara.R
import net.melsara.main.MainActivity
import net.melsara.room.model.Category
import net.melsara.room.model.Content
import java.util.Locale

class ServiceNotification(
    val category: Category?,
    val content: Content?,
) {
    fun buildNotification(): Notification {
        val appContext = AppContextHolder.getAppContext()
        val constants = AppConfig.mConstants
        // A failed language change is printed and ignored, so the notification is still built.
        if (constants.ml_language != null) {
            try {
                val config = Configuration()
                config.setLocale(constants.ml_language)
                Locale.setDefault(constants.ml_language)
                appContext.resources.updateConfiguration(config, appContext.resources.displayMetrics)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val notificationManager =
            AppContextHolder.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pushChannel =
                notificationManager.getNotificationChannel(AppContextHolder.SERVICE_CHANNEL_ID)
            // Channel settings are fixed once the channel exists, so they are applied only when it
            // is missing; an existing channel keeps its settings.
            if (pushChannel == null) {
                // 아무데이터도 없을시
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val soundUri: Uri = Uri.parse("android.resource://" + AppContextHolder.getAppContext().packageName + "/" + R.raw.mute_noti)
                    val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    val notificationChannel = NotificationChannel(
                        AppContextHolder.SERVICE_CHANNEL_ID,
                        appContext.getString(R.string.caution_noti_off_channel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                    notificationChannel.setShowBadge(false)
                    notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                    notificationChannel.enableVibration(false)
                    notificationChannel.enableLights(false)
                    notificationChannel.setSound(soundUri, audioAttributes)
                    notificationChannel.vibrationPattern = longArrayOf(0)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
        }

        val pendingIntent = Holder<Notification>()
        val soundUri = Uri.parse("android.resource://" + AppContextHolder.getAppContext().packageName + "/" + R.raw.mute_noti)
        var icon = Icon.createWithResource(
            AppContextHolder.getAppContext(), R.drawable.ic_notification_new
        )

        val builder = NotificationCompat.Builder(appContext, AppContextHolder.SERVICE_CHANNEL_ID)
        // The decorated custom view style is set only up to Android 12 (API S).
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }

        // A missing category or content gives an empty title or text rather than none.
        category?.let { builder.setContentTitle(it.categoryName) } ?: builder.setContentTitle("")
        content?.let { builder.setContentText(it.mainContent) } ?: builder.setContentText("")

        val intent = Intent(appContext, MainActivity::class.java)
        // Clears any existing task so MainActivity starts fresh with the notification extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("isNoti", true)
        intent.putExtra("noti_content", content)
        intent.putExtra("noti_category", category)
        CLog.d("MXSET", "getPIActivity ${content?.mainContent}")
        // Request code 1 is fixed, so FLAG_UPDATE_CURRENT makes each build replace the extras of
        // the earlier pending intent. API S and later need an explicit mutability flag, which here
        // is immutable.
        val piActivity = PendingIntent.getActivity(
            appContext, 1, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder.setContentIntent(piActivity)
        builder.setSound(soundUri)
        builder.setSilent(true)//무소음 설정
        // Ongoing and not auto-cancelled, so tapping or swiping does not remove it, and it alerts
        // only when first shown.
        builder.setAutoCancel(false)
        builder.setOnlyAlertOnce(true)
        builder.setOngoing(true)
        // The small icon is set only if conversion from the platform Icon returns non-null.
        IconCompat.createFromIcon(icon)?.let { builder.setSmallIcon(it) }

        val finalPendingIntent = builder.build()
        pendingIntent.value = finalPendingIntent
        return finalPendingIntent
    }
}
