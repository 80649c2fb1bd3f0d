/*
 * Gathers details about one saved user content entry, plus device and app facts, into a flat
 * string map and writes it as a new document in the Firestore "my_list" collection. doWork reads
 * the entry's text, category and image slots from the worker's input data. It then counts items in
 * that category through getItemCountByType and looks up the entry's dismiss and favorite flags in
 * the local database by id. Any exception is printed and swallowed, and the job always reports
 * success, so WorkManager never retries it.
 */
package net.melsara.util

import android.content.Context
import android.telephony.TelephonyManager
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.gun0912.tedpermission.provider.TedPermissionProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import lib.page.core.AppContextHolder
import lib.page.core.ContentRepository
import lib.page.core.MathUtils
import lib.page.core.MyContentEntity
import lib.page.core.PackageInfoHelper
import lib.page.core.util.CLog
import net.melsara.category.CategoryViewModel

/**
 * Hilt supplies ContentRepository, while the context and parameters are assisted values passed in
 * by WorkManager when it builds the worker.
 */
@HiltWorker
class MyContentWorker @AssistedInject constructor(
    private val repository: ContentRepository,
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        CLog.d("GHLEE","doWork")
        try {
            // Collect the content details and store them in Firestore
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val db = FirebaseFirestore.getInstance()
            val collectionReferenceTasks: CollectionReference = db.collection("my_list")

            val map: MutableMap<String,String> = HashMap()

            val context = AppContextHolder.getAppContext()

            // getAdvertisingIdInfo blocks on Play services and throws when they are unavailable;
            // the outer catch then skips the whole upload.
            val advertisingInfo: Info = AdvertisingIdClient.getAdvertisingIdInfo(context)


            // Calling toString on a null id yields the text "null" rather than failing.
            map["ad_id"] = advertisingInfo.id.toString()

            val package_name: String = context.packageName
            map["package_name"] = package_name

            val version: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            map["version"] = version

            val main_content = inputData.getString("main_content")
            // Missing texts become empty strings, so these keys are always present in the
            // document.
            map["main_content"] = if(main_content == null) "" else main_content!!


            map["sub_content1"] = if(inputData.getString("sub_content1") == null) "" else inputData.getString("sub_content1")!!
            // Category defaults to 1001 when the input has none; the same default is read again
            // below to pick the item count.
            map["category_code"] = inputData.getInt("category_code", 1001).toString()
            // Only whether each of the five image slots was supplied is recorded, as "1" or "0",
            // never the image value itself.
            map["image1"] = if(inputData.getString("image1") != null) "1" else "0"
            map["image2"] = if(inputData.getString("image2") != null) "1" else "0"
            map["image3"] = if(inputData.getString("image3") != null) "1" else "0"
            map["image4"] = if(inputData.getString("image4") != null) "1" else "0"
            map["image5"] = if(inputData.getString("image5") != null) "1" else "0"
            // Locale.ENGLISH keeps the digits in plain ASCII whatever the device language is.
            map["date"] = dateFormat.format(Date())
            map["id"] = inputData.getInt("id",0).toString()


            val category_code = inputData.getInt("category_code", 1001)
            // An unrecognised category code yields a count of 0 rather than an error.
            val category_Items_count:Int = getItemCountByType(category_code)
            map["category_item_count"] = category_Items_count.toString()

            var user_display_language = ""
            // If reading the first display locale fails, the language is left empty instead of
            // aborting the upload.
            try {
                user_display_language = context.resources.configuration.locales.get(0).toString()
            } catch (e: java.lang.Exception) {
            }
            map["user_display_language"] = user_display_language

            // The country prefers the SIM's ISO code and falls back to the default locale's
            // country when the SIM reports an empty string.
            val tm =  TedPermissionProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var user_country = tm.simCountryIso
            if (user_country.length == 0) {
                user_country = Locale.getDefault().country // fall back to the default locale's country
            }
            map["user_country"] = user_country.toString() //getting country code


            val packageManager = context.packageManager
            val packageInfo = PackageInfoHelper.get(packageManager, package_name)
            val install_time = packageInfo.firstInstallTime
            // Install time is reduced to hour precision using the pattern "yyyy-MM-dd HH".
            val install_date = MathUtils.format(install_time, "yyyy-MM-dd HH")
            map["install_date"] = install_date


            val id = inputData.getInt("id",0)
            // If no stored entry matches the id, is_dismiss and is_favorite are left out of this
            // document.
            val mc = repository.database.getDao().findById(id) as MyContentEntity?
            if(mc != null ) {
                // Only a true flag gives "1"; false or null both give "0".
                map["is_dismiss"] = if (mc!!.isDismiss == true) "1" else "0"
                map["is_favorite"] = if (mc!!.isFavorite == true) "1" else "0"
            }

            collectionReferenceTasks.document().set(map)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.success()
    }


    suspend fun getItemCountByType(category_code: Int): Int {
        if(category_code == CategoryViewModel.CODE_CATEGORY_MY_GOAL) {
            var category_count =
                repository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_GOAL)
            return category_count
        } else if(category_code == CategoryViewModel.CODE_CATEGORY_MY_TODO) {
            var category_count =
                repository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_TODO)
            return category_count
        } else if(category_code == CategoryViewModel.CODE_CATEGORY_MY_IDEA) {
            var category_count =
                repository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_IDEA)
            return category_count
        } else if(category_code == CategoryViewModel.CODE_CATEGORY_MY_THANK) {
            var category_count =
                repository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_THANK)
            return category_count
        } else if(category_code == CategoryViewModel.CODE_CATEGORY_MY_QUOTE) {
            var category_count =
                repository.database.getDao().getMyQuoteCount()
            return category_count
        } else if(category_code == CategoryViewModel.CODE_CATEGORY_MY_CONTENT) {
            var category_count =
                repository.database.getDao().getMyContentCount()
            return category_count
        } else {
            return 0
        }
    }

}
