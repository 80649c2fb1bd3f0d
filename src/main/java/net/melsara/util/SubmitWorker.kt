package net.melsara.util

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lib.page.core.AppContextHolder
import lib.page.core.ErrorLogger
import lib.page.core.MathUtils
import lib.page.core.PackageInfoHelper
import lib.page.core.PrefsStore

/**
 * Periodic usage submission (unique work `<pkg>_weeklySubmit`, enqueued by MainActivity.startWorker):
 * one record with the app version, install date and the lock-screen counts kept by the screen
 * receiver goes to the "usage" collection. Failures are logged and never retried.
 */
class SubmitWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        try {
            val context = AppContextHolder.getAppContext()
            val packageInfo = PackageInfoHelper.get(context.packageManager, context.packageName)
            val map: MutableMap<String, String> = HashMap()
            map["package_name"] = context.packageName
            map["version"] = packageInfo.versionName ?: ""
            map["install_date"] = MathUtils.format(packageInfo.firstInstallTime, "yyyy-MM-dd HH")
            map["date"] = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            map["today_lock_count"] = PrefsStore.getInt(0, "RECORD_TODAY_LOCK_COUNT").toString()
            map["yesterday_lock_count"] = PrefsStore.getInt(0, "RECORD_YESTERDAY_LOCK_COUNT").toString()
            FirebaseFirestore.getInstance().collection("usage").document().set(map)
        } catch (e: Exception) {
            ErrorLogger.log(e, e)
        }
        return Result.success()
    }
}
