package net.melsara.ai.data.database.aiquestion

import kotlinx.coroutines.flow.Flow
import net.melsara.ai.data.model.QuestionContentWithStyle

/** The popular questions of a counsellor style. */
class AiQuestionContentDataSource(private val dao: AiQuestionDao) {
    fun getAllPopularQuestions(typedStyleId: Int): Flow<List<QuestionContentWithStyle>> =
        dao.getAllByStyle(typedStyleId)

    /** Up to [count] of the style's questions in random order. */
    suspend fun getRandomQuestions(typedStyleId: Int, count: Int): List<QuestionContentWithStyle> =
        dao.getRandomByStyle(typedStyleId, count)
}
