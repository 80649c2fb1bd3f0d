package net.melsara.ai.data

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import lib.page.core.AppContextHolder
import net.melsara.ai.GptWorker
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.data.system.SystemDataSource
import net.melsara.ai.ui.ProfileViewModel

/** Preferences and clipboard of the AI screens, read and written through SystemDataSource. */
class SystemRepository @Inject constructor(private val systemDataSource: SystemDataSource) {

    suspend fun addToClipboard(label: String?, text: String): Result<Unit> =
        systemDataSource.addToClipboard(label, text)

    /** False the first time (the guide bubble is then shown), true afterwards. */
    suspend fun getCheckShowGuide(): Boolean = systemDataSource.getCheckShowGuide()

    suspend fun getUserInformation(): UserInformation = systemDataSource.getUserInformation()

    fun getUserProfileUrl(): Flow<String?> = systemDataSource.getUserProfileUrl()

    fun getShowCommentaryButton(): Flow<Boolean> = systemDataSource.getShowCommentaryButton()

    suspend fun setShowCommentaryButton(isChecked: Boolean): Result<Unit> =
        systemDataSource.setShowCommentaryButton(isChecked)

    fun getCheckedSharedQuestion(): Flow<Boolean> = systemDataSource.getCheckedSharedQuestion()

    suspend fun getSharedMyQuestion(): Boolean = systemDataSource.getCheckedSharedQuestion().first()

    suspend fun getCurrentCoverLottieIdx(): Int = systemDataSource.getCurrentCoverLottieIdx()

    suspend fun setCheckedSharedQuestion(isShared: Boolean) = systemDataSource.setCheckedSharedQuestion(isShared)

    /** The chosen counsellor style's id (AI_SELECTED_STYLE), again on every change. */
    fun getSelectedStyle(): Flow<Int> = systemDataSource.getSelectedStyle()

    suspend fun setSelectedStyle(styleId: Int) = systemDataSource.setSelectedStyle(styleId)

    /** Questions go to the language model (Counsel.Remote); no setting turns that off. */
    fun shouldUseRemote(): Boolean = true

    suspend fun setGender(gender: ProfileViewModel.Gender) = systemDataSource.setGender(gender)

    suspend fun setUserAge(age: Int) = systemDataSource.setUserAge(age)

    suspend fun setUserJob(job: String) = systemDataSource.setUserJob(job)

    /** The job on each change (not its current value). */
    fun getUserJob(): Flow<String> = systemDataSource.getUserJob()

    suspend fun getJob(): String = systemDataSource.getJob()

    suspend fun setNickName(nickname: String) = systemDataSource.setNickName(nickname)

    suspend fun setGoogleUserData(account: GoogleSignInAccount) = systemDataSource.setGoogleUserData(account)

    suspend fun removeGoogleUserData() = systemDataSource.removeGoogleUserData()

    /**
     * Queues GptWorker, which logs the question and its answer: read by id when it is stored (id not 0),
     * else from the JSON of [data]; a popular question (contentId not 0) is logged by its id.
     */
    fun startQuestionWorker(data: QuestionUserContent, questionUserContentId: Int, contentExplanation: String?) {
        val input = workDataOf(
            GptWorker.questionUserContentId to questionUserContentId,
            GptWorker.mainDataKey to Json.encodeToString(QuestionUserContent.serializer(), data),
            GptWorker.questionContentId to data.contentId,
            GptWorker.contentExplanationKey to contentExplanation
        )
        WorkManager.getInstance(AppContextHolder.appContext)
            .enqueue(OneTimeWorkRequestBuilder<GptWorker>().setInputData(input).build())
    }
}
