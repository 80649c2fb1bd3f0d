package net.melsara.ai.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.data.system.SystemDataSource

/** Preferences and clipboard of the AI screens, read and written through SystemDataSource. */
class SystemRepository(private val systemDataSource: SystemDataSource) {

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

    suspend fun setCheckedSharedQuestion(isShared: Boolean) = systemDataSource.setCheckedSharedQuestion(isShared)
}
