package net.melsara.ai.data

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import lib.page.core.UserDao
import net.melsara.ai.data.database.affirmationuser.AffirmationUserDataSource
import net.melsara.ai.data.database.aiquestion.AiQuestionContentDataSource
import net.melsara.ai.data.database.aiquestion.AiStyleDataSource
import net.melsara.ai.data.database.user.QuestionUserContentDataSource
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.QuestionContentWithStyle
import net.melsara.ai.data.model.SentenceState
import net.melsara.ai.data.model.TypedStyle

/** The AI screens' local data: styles and popular questions, asked questions, and the user's own list. */
class DatabaseRepository(
    private val aiQuestionContentDataSource: AiQuestionContentDataSource,
    private val aiStyleDataSource: AiStyleDataSource,
    private val affirmationUserDataSource: AffirmationUserDataSource,
    private val questionUserContentDataSource: QuestionUserContentDataSource
) {
    fun getAllStyles(): Flow<List<TypedStyle>> = aiStyleDataSource.getAllStyles()

    suspend fun getTypedStyles(): List<TypedStyle> = aiStyleDataSource.getAllStyles().first()

    fun getAllPopularQuestions(typedStyleId: Int): Flow<List<QuestionContentWithStyle>> =
        aiQuestionContentDataSource.getAllPopularQuestions(typedStyleId)

    /** A fresh random pick of the style's popular questions for the request screen. */
    suspend fun getRandomQuestion(typedStyleId: Int): Result<List<QuestionContentWithStyle>> = runCatching {
        aiQuestionContentDataSource.getRandomQuestions(typedStyleId, POPULAR_QUESTION_COUNT)
    }

    fun getOneQuestionUserContentById(id: Int): Flow<QuestionUserContent> =
        questionUserContentDataSource.getOneById(id)

    suspend fun getQuestionUserContentCount(): Result<Int> = runCatching {
        questionUserContentDataSource.getCount()
    }

    /** The question history, newest group first (see UserAiQuestionDao.getAllPaged). */
    fun getQuestionUserContentPaged(): PagingSource<Int, QuestionUserContent> = questionUserContentDataSource.getAllPaged()

    suspend fun deleteQuestionUserContent(row: QuestionUserContent): Result<Int> =
        runCatching { questionUserContentDataSource.delete(row) }

    suspend fun deleteAllQuestionUserContents(): Result<Int> = runCatching { questionUserContentDataSource.deleteAll() }

    /** Stores the asked question and its answer with the popular question it came from (0: typed). */
    suspend fun saveQuestionContentId(data: QuestionUserContent, questionContentId: Int?): Result<QuestionUserContent> =
        runCatching { questionUserContentDataSource.save(data.copy(contentId = questionContentId ?: 0)) }

    /** Rates the answer (EvaluateMode value 1..3) or attaches an opinion; null keeps what is stored. */
    suspend fun saveEvaluateQuestion(id: Int, evaluate: Int?, opinion: String?): Result<QuestionUserContent> =
        runCatching { questionUserContentDataSource.saveEvaluate(id, evaluate, opinion) }

    /** Saves a sentence that is not in the user's list yet (NOHAVE); a quote keeps its source. */
    suspend fun insertMyContent(content: SentenceState): Result<Long?> = runCatching {
        if (content !is SentenceState.NOHAVE) return@runCatching null
        affirmationUserDataSource.insertMyContent(
            content.categoryCode, content.main.ifEmpty { content.text }, content.sub.ifEmpty { null }
        )
    }

    /**
     * The affirmations then the quotes, each ALREADY when the user's list holds it, NOHAVE when it
     * does not, NOCHECK while it is blank.
     */
    suspend fun checkMyContents(contents: List<String>, quotes: List<SentenceState>): Result<List<SentenceState>> =
        runCatching {
            contents.map { text ->
                check(SentenceState.NOHAVE(text, categoryCode = UserDao.CATEGORY_MY_CONTENT))
            } + quotes.map { quote ->
                check(SentenceState.NOHAVE(quote.text, quote.sub, quote.main, UserDao.CATEGORY_MY_QUOTE))
            }
        }

    private suspend fun check(state: SentenceState.NOHAVE): SentenceState = when {
        state.text.isBlank() -> SentenceState.NOCHECK(state.text, state.sub, state.main)
        affirmationUserDataSource.hasMyContent(state.categoryCode, state.main.ifEmpty { state.text }) -> state.toAlready()
        else -> state
    }

    companion object {
        const val POPULAR_QUESTION_COUNT = 5
    }
}
