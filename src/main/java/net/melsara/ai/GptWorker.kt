/*
 * Builds a flat string map that describes one AI counseling answer along with device, app and user
 * details, and writes it to Firestore as a single document when WorkManager runs this worker.
 * doWork reads the Android ID and calls settingMap to assemble the fields. It then stores the map
 * under AI_Logs, the shared collection name and today's date, in a document named androidId_curId.
 * settingMap takes the answer either from JSON in the input data or from the database by id, and
 * setUserContent fills curId. Any exception while building the map ends the work as a failure and
 * is reported to Crashlytics.
 */
package net.melsara.ai

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.gun0912.tedpermission.provider.TedPermissionProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import lib.page.core.AppContextHolder
import lib.page.core.MathUtils
import lib.page.core.PackageUtils
import lib.page.core.RewardEarnedHolder
import lib.page.core.TwoValues
import lib.page.core.util.CLog
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.ui.ProfileViewModel

@HiltWorker
class GptWorker @AssistedInject constructor(
    private val databaseRepository: DatabaseRepository,
    private val sharedRepository: SystemRepository,
    @Assisted var appContext: Context, @Assisted workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Id used in the document name, set by setUserContent; if it is still 0 afterwards, settingMap
     * replaces it with the stored item count, so it is only meaningful after settingMap returns.
     */
    var curId = 0
    /**
     * Drops at most one leading whitespace character, so "  a" becomes " a".
     */
    fun String.removeFirstLeadingWhitespace(): String {
        return if (this.isNotEmpty() && this[0].isWhitespace()) {
            substring(1)
        } else {
            this
        }
    }

    /**
     * Produces a line such as "Gender:…,Job:teacher,Age:30", skipping an empty job or nickname and
     * a zero age; a gender matching neither ordinal adds nothing, and null is returned when
     * nothing was appended.
     */
    private fun getUserProfilePrompt( userInformation: net.melsara.ai.data.model.UserInformation ): java.lang.StringBuilder?{
        val builder = java.lang.StringBuilder("")
        var s: String = ""

        // Gender
        when (userInformation.gender) {
            ProfileViewModel.Gender.MAN.ordinal -> s = "Gender:" +
                AppContextHolder.appContext.getString(net.melsara.R.string.title_ai_profile_men)+","
            ProfileViewModel.Gender.WOMAN.ordinal -> s = "Gender:" +
                AppContextHolder.appContext.getString(net.melsara.R.string.title_ai_profile_girl)+","
        }
        builder.append(s)

        // Others
        if (userInformation.job.isNotEmpty()) {
            builder.append("Job:" + userInformation.job+",")
        }
        if (userInformation.age != 0) {
            builder.append("Age:" + userInformation.age+",")
        }
        if (userInformation.nickname.isNotEmpty()) {
            builder.append("Name:" + userInformation.nickname)
        }

        // 마지막 문자가 ','인지 확인하고 제거
        if (builder.isNotEmpty() && builder.last() == ',') {
            builder.deleteCharAt(builder.length - 1)
        }

        return if (builder.isEmpty()) {
            null
        } else{
            builder

        }

    }

    private fun setUserContent(
        userContent: QuestionUserContent, map: HashMap<String, String>
    ) {
        // With no recommended-question id in the input, the full answer is copied and null fields
        // become empty strings so each key is present; otherwise only that id is stored.
        if (inputData.getInt(questionContentId, 0) == 0) {
            map["question"] = userContent.question ?: ""
            map["advice"] = userContent.content1 ?: ""
            // Unlike the other fields, source_explanation is written only when content2 has text.
            userContent.content2.let {
                if (it.isNullOrEmpty().not()) {
                    map["source_explanation"] = it!!
                }
            }

            map["affirmation1"] = userContent.affirmation1 ?: ""
            map["affirmation2"] = userContent.affirmation2 ?: ""
            map["affirmation3"] = userContent.affirmation3 ?: ""
            map["quote1"] = userContent.quote1 ?: ""
            map["quote2"] = userContent.quote2 ?: ""
            map["quote3"] = userContent.quote3 ?: ""
            map["relevant_question1"] = userContent.relevantQuestion1 ?: ""
            map["relevant_question2"] = userContent.relevantQuestion2 ?: ""
            map["relevant_question3"] = userContent.relevantQuestion3 ?: ""
        } else {
            map["recommended_question"] = inputData.getInt(questionContentId, 0)
                .toString()
        }
        val counselorId = userContent.counselorId
        // Unknown counselor ids fall back to warmCounselor, so the value reads for example "9 -
        // warmCounselor".
        var style = when (counselorId) {
            1 -> "warmCounselor"
            2 -> "coolHeadedPhilosopher"
            3 -> "friendlyNeighbor"
            4 -> "emotionalPoet"
            5 -> "wiseMentor"
            6 -> "luckyHappy"
            else -> "warmCounselor"
        }
        map["character"] = counselorId.toString() + " - " + style
        curId = userContent.id
    }


    /**
     * Returns the map together with the holder's earned flag, which is set to false only on the
     * inline JSON path; the database path leaves the holder's initial value.
     */
    private suspend fun settingMap(): TwoValues<HashMap<String, String>, Boolean> {
        val map = HashMap<String, String>()
        val lt = RewardEarnedHolder()

        val key = inputData.getInt(questionUserContentId, 0)
        // A zero id means the answer is passed inline as JSON under mainDataKey; if that string is
        // absent too, no content fields are added.
        if (key == 0) {
            CLog.d("GHLEE", "mainDataKey")
            inputData.getString(mainDataKey)?.let {
                val userContent = Json.decodeFromString<QuestionUserContent>(it)
                lt.earned = false
                setUserContent(userContent, map)
            }
        } else {
            CLog.d("GHLEE", "getOneQuestionUserContentById")
            // first() suspends until the repository flow emits one item.
            val userContent  = databaseRepository.getOneQuestionUserContentById(key)
                .first()
            setUserContent(userContent, map)
        }

        val recommendedKeys = inputData.getString(recommendedKeys)
        map["recommended_questions"] = recommendedKeys ?: ""

        inputData.getString(contentExplanationKey)?.let {
            map["content_explanation"] = it
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        map["date"] = sdf.format(Date())
        // getAdvertisingIdInfo is a blocking call, so it has to run off the main thread, which the
        // worker's coroutine does.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        map["ad_id"] = adInfo.id.toString()

        map["package_name"] = appContext.packageName
        map["version"] = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName


        map["install_date"] = MathUtils.formatDate(PackageUtils.getPackageInfo(appContext.packageManager, appContext.packageName).firstInstallTime, "yyyy-MM-dd HH")

        var userDisplayLanguage: String = ""
        // If the locale cannot be read, the field is sent as an empty string.
        try {
            userDisplayLanguage = appContext.resources.configuration.locales[0].toString()
        } catch (ex: Exception) {
        }
        map["user_display_language"] = userDisplayLanguage


        val manager = TedPermissionProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Falls back to the default locale's country when the SIM reports no country code.
        var userCountry = manager.simCountryIso
        if (userCountry.isEmpty()) {
            userCountry = Locale.getDefault().country
        }
        map["user_country"] = userCountry

        // The count becomes curId only when no content id was set, for example on the JSON path
        // with no mainDataKey; if the lookup fails, the field is left out.
        databaseRepository.getQuestionUserContentCount().getOrNull() ?.let {
            if (curId == 0) {
                curId = it
            }
            map["question_item_count"] = it.toString()
        }

        val userInformation = sharedRepository.getUserInformation()
        if (userInformation.address.isNotEmpty()) {
            map["email"] = userInformation.address
        }
        if (userInformation.name.isNotEmpty()) {
            map["user_name"] = userInformation.name
        }
        getUserProfilePrompt(userInformation)?.let {
            map["personal_information"] = it.toString()
        }


        // SharedQuestion에 공유 여부
        val enable = sharedRepository.getCheckedSharedQuestion().first()
        // Stored as "1" or "0" because every map value must be a string.
        map["enable"] = if (enable) "1" else "0"

        return TwoValues(map, lt.earned)
    }

    override suspend fun doWork(): Result {
        return try {
            val androidId =
                Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            val (map, earned) = settingMap()
            val storeIt = MathUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
            // set() returns at once and its outcome is only logged, so doWork reports success even
            // if the write later fails.
            FirebaseFirestore.getInstance()
                .collection("AI_Logs")
                .document(AiCounselActivity.FIRESTORE_COLLECTION_NAME)
                .collection(storeIt)
                .document(
                    "${androidId}_${curId}"
                ).set(map).addOnSuccessListener {
                    CLog.d("GHLEE", "Success")
                }.addOnFailureListener {
                    CLog.d("GHLEE", "fail")
                }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }

    companion object {
        /**
         * Input-data keys that the caller must use when building the work request.
         */
        val mainDataKey = "mainDataKey"
        val recommendedKeys = "recommended_Keys"
        val questionContentId = "questionContentId"
        val contentExplanationKey = "content_explanation"
        val questionUserContentId = "questionUserContentId"
    }
}
