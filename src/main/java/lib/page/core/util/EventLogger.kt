/*
 * Sends Firebase Analytics events for the app context from AppContextHolder and tags each one with
 * the device manufacturer and SDK level. The overloads differ only in their extra parameters: a
 * +1/-1 or 1/0 VALUE, a raw count, the Android Go flag, a MSG string, or a bundle supplied by the
 * caller. checkInstallLog turns the time since first install into one event per age bucket. It
 * keeps the upper bound of the last logged bucket under "pref_gap" so that a bucket is not sent
 * again.
 */
package lib.page.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.Param
import lib.page.core.AppContextHolder
import lib.page.core.PrefsStore2

object EventLogger {
    @JvmStatic
    fun sendAddEventLog(event: String, isPlus: Boolean) {
        CLog.d("DEV_EVENT", "Add ACTION :: $event, isPlus : $isPlus")
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            it.logEvent(event, Bundle().apply {
                putInt(Param.VALUE, if (isPlus) 1 else -1)
                putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
                putInt("SDK_INT", Build.VERSION.SDK_INT)
            })
        }
    }

    @JvmStatic
    fun sendEventLog(event: String) {
        CLog.d("DEV_EVENT", "ACTION :: $event")
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            it.logEvent(event, Bundle().apply {
                putBoolean("IS_ANDROID_GO", Utils.checkAndroidGo())
                putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
                putInt("SDK_INT", Build.VERSION.SDK_INT)
            })
        }
    }

    @JvmStatic
    fun sendOneTimeAddEventLog(event: String, isPlus: Boolean) {
        CLog.d("DEV_EVENT", "Add ACTION :: $event, isPlus : $isPlus")
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            val bundle = Bundle()
            bundle.putInt(Param.VALUE, if (isPlus) 1 else 0)
            bundle.putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
            bundle.putInt("SDK_INT", Build.VERSION.SDK_INT)
            it.logEvent(event, bundle)
        }
    }

    @JvmStatic
    fun sendAddEventLog(event: String, count: Int) {
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            val bundle = Bundle()
            bundle.putInt(Param.VALUE, count)
            bundle.putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
            bundle.putInt("SDK_INT", Build.VERSION.SDK_INT)
            it.logEvent(event, bundle)
        }
    }

    @JvmStatic
    fun sendEventLog(event: String, backEventName: String?) {
        CLog.d("DEV_EVENT", "ACTION :: $event")
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            it.logEvent(event, Bundle().apply {
                putBoolean("IS_ANDROID_GO", Utils.checkAndroidGo())
                putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
                putInt("SDK_INT", Build.VERSION.SDK_INT)
                putString("MSG", backEventName)
            })
        }
    }

    @JvmStatic
    fun sendEventLog(event: String, data: Bundle) {
        CLog.d("DEV_EVENT", "ACTION :: $event")
        FirebaseAnalytics.getInstance(AppContextHolder.getAppContext()).also {
            data.putBoolean("IS_ANDROID_GO", Utils.checkAndroidGo())
            data.putString("DEVICE_MANUFACTURER", Build.MANUFACTURER)
            data.putInt("SDK_INT", Build.VERSION.SDK_INT)
            it.logEvent(event, data)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun checkInstallLog(context: Context) {
        val todayTime = System.currentTimeMillis()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val installTime = packageInfo.firstInstallTime
        try {
            // Elapsed milliseconds since first install; for example, a launch 5 days after install
            // gives 432,000,000.
            val installGap = todayTime - installTime
            val prefInstall = PrefsStore2.getLong(0, "pref_gap")
            CLog.w("installGap : $installGap, $prefInstall")
            // This is checked before the buckets. While a stored bound exceeds the elapsed gap nothing is
            // sent; once it reaches 28 days, install_day_over_month is sent instead of any bucket event.
            if (prefInstall > installGap) {
                // The event for the current bucket has already been sent.
            } else if (prefInstall >= 1000 * 60 * 60 * 24 * 28L /*4 weeks*/) {
                sendEventLog("install_day_over_month")
            } else if (installGap >= 1000 * 60 * 60 * 24 && installGap < 1000 * 60 * 60 * 24 * 3L /*3days*/) {
                CLog.w("install_day_1_to_3")
                sendEventLog("install_day_1_to_3")
                PrefsStore2.setLong("pref_gap", 1000 * 60 * 60 * 24 * 3L)
            } else if (installGap >= 1000 * 60 * 60 * 24 * 3L && installGap < 1000 * 60 * 60 * 24 * 7L) {
                CLog.w("install_day_3_to_week")
                sendEventLog("install_day_3_to_week")
                PrefsStore2.setLong("pref_gap", 1000 * 60 * 60 * 24 * 7L)
            } else if (installGap >= 1000 * 60 * 60 * 24 * 7L && installGap < 1000 * 60 * 60 * 24 * 14L) {
                CLog.w("install_day_week_to_2week")
                sendEventLog("install_day_week_to_2week")
                PrefsStore2.setLong("pref_gap", 1000 * 60 * 60 * 24 * 14L)
            } else if (installGap >= 1000 * 60 * 60 * 24 * 14L && installGap < 1000 * 60 * 60 * 24 * 21L) {
                CLog.w("install_day_2week_to_3week")
                sendEventLog("install_day_2week_to_3week")
                PrefsStore2.setLong("pref_gap", 1000 * 60 * 60 * 24 * 21L)
            } else if (installGap >= 1000 * 60 * 60 * 24 * 28L) {
                CLog.w("install_day_over_month")
                sendEventLog("install_day_over_month")
                PrefsStore2.setLong("pref_gap", 1000 * 60 * 60 * 24 * 28L)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            CLog.e("DEV_1019", exception.message)
        }
    }
}
