/*
 * Builds the AI repository through the same Hilt provider functions the app uses, over the shipped
 * question database and freshly created user databases. The tests cover three areas: reading
 * styles and popular questions, saving and then partially updating an asked question, and sorting
 * suggested sentences into new, unchecked or already-saved states. Each instance opens its
 * databases in field initialisers, and close() removes the database files afterwards so every test
 * starts with empty user data.
 */
package net.melsara.ai.data

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lib.page.core.UserDao
import net.melsara.ai.data.database.aiquestion.AiQuestionDatabase
import net.melsara.ai.data.database.di.AiDataSourceModule
import net.melsara.ai.data.database.user.UserAiQuestionDatabase
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.di.AiRepositoryModule
import net.melsara.ai.data.model.SentenceState
import net.melsara.ai.data.model.TypedStyle
import net.melsara.hilt.DatabaseModule
import net.melsara.room.AffirmationUserDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The AI screens' repository as the Hilt modules build it, over the shipped question database and the user databases. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseRepositoryTest {
    /**
     * These fields run again for each test instance, so every test gets newly opened databases.
     */
    private val context: Application = RuntimeEnvironment.getApplication()
    private val questionDb = AiDataSourceModule.provideAiQuestionDatabase(context)
    private val userDb = DatabaseModule.provideAffirmationUserDB(context)
    private val questionUserDb = AiDataSourceModule.provideUserAiQuestionDatabase(context)
    private val repository = AiRepositoryModule.provideDatabaseRepository(
        AiDataSourceModule.provideAiQuestionContentDataSource(questionDb),
        AiDataSourceModule.provideAiStyleDataSource(questionDb),
        AiDataSourceModule.provideAffirmationUserDataSource(userDb),
        AiDataSourceModule.provideQuestionUserContentDataSource(questionUserDb)
    )

    @After
    fun close() {
        questionDb.close()
        userDb.close()
        // This database is closed through its type rather than the instance held in
        // questionUserDb.
        UserAiQuestionDatabase.close()
        // Deleting the files makes the next test recreate the user databases empty and re-open the
        // shipped copy.
        listOf(AiQuestionDatabase.NAME, AffirmationUserDB.NAME, "QuestionUser.db").forEach { context.deleteDatabase(it) }
    }

    @Test
    fun stylesAndPopularQuestionsComeFromTheShippedDatabase() = runBlocking {
        val styles = repository.getAllStyles().first()
        // Style ids run from 1 to 8, so index 1 is id 2 and index 6 is id 7.
        assertEquals((1..8).toList(), styles.map { it.id })
        assertTrue(styles[1] is TypedStyle.CoolHeadedPhilosopher && styles[6] is TypedStyle.Commentary)

        // Style 1 yields exactly POPULAR_QUESTION_COUNT random questions, each with that style
        // code and non-empty content.
        val picked = repository.getRandomQuestion(1).getOrThrow()
        assertEquals(DatabaseRepository.POPULAR_QUESTION_COUNT, picked.size)
        assertTrue(picked.all { it.styleCode == 1 && it.content.isNotEmpty() })
        assertEquals(7, repository.getAllPopularQuestions(2).first().size)
        // The commentary style explains content and offers no questions.
        assertEquals(emptyList<Any>(), repository.getRandomQuestion(7).getOrThrow())
    }

    @Test
    fun askedQuestionIsSavedThenRatedAndCommentedWithoutLosingEither() = runBlocking {
        // The question is stored with content id 4; the returned row carries the generated id used
        // below.
        val saved = repository.saveQuestionContentId(QuestionUserContent(question = "Why?", content1 = "Because", counselorId = 2), 4)
            .getOrThrow()
        assertEquals(1, repository.getQuestionUserContentCount().getOrThrow())

        // The two updates each pass null for one field; the stored row must keep both the rating 3
        // and the opinion, leave content1 unchanged, and stay a single row.
        repository.saveEvaluateQuestion(saved.id, 3, null).getOrThrow()
        repository.saveEvaluateQuestion(saved.id, null, "Helpful").getOrThrow()
        val stored = repository.getOneQuestionUserContentById(saved.id).first()
        assertEquals(listOf(4, 1, 3), listOf(stored.contentId, stored.groupId, stored.evaluate))
        assertEquals("Helpful" to "Because", stored.opinion to stored.content1)
        assertEquals(1, repository.getQuestionUserContentCount().getOrThrow())
        // A question about nothing stored fails instead of inventing a row.
        assertTrue(repository.saveEvaluateQuestion(99, 1, null).isFailure)
    }

    @Test
    fun suggestedSentenceIsSavedToMyListOnceAndThenShowsAsAlready() = runBlocking {
        val quote = SentenceState.NOCHECK("Be kind — Anon", sub = "Anon", main = "Be kind")
        // The result has one state per sentence and then one per quote: indices 0 to 2 are the
        // sentences and index 3 is the quote. The empty sentence is NOCHECK, and the new ones are
        // NOHAVE.
        val first = repository.checkMyContents(listOf("I am calm", "", "I am ready"), listOf(quote)).getOrThrow()
        assertTrue(first[0] is SentenceState.NOHAVE && first[1] is SentenceState.NOCHECK && first[3] is SentenceState.NOHAVE)

        // Only the first sentence and the quote are saved, so the third sentence stays NOHAVE
        // below.
        repository.insertMyContent(first[0]).getOrThrow()
        repository.insertMyContent(first[3]).getOrThrow()
        val again = repository.checkMyContents(listOf("I am calm", "", "I am ready"), listOf(quote)).getOrThrow()
        assertEquals(SentenceState.ALREADY("I am calm", categoryCode = UserDao.CATEGORY_MY_CONTENT), again[0])
        assertTrue(again[2] is SentenceState.NOHAVE)
        // The saved quote returns as ALREADY with its sub and main parts and the my-quote
        // category.
        assertEquals(SentenceState.ALREADY("Be kind — Anon", "Anon", "Be kind", UserDao.CATEGORY_MY_QUOTE), again[3])
        // Saving an ALREADY sentence adds no second row.
        repository.insertMyContent(again[0]).getOrThrow()
        // DAO calls are moved to the IO dispatcher because this Room database is used here without
        // main-thread queries being allowed.
        withContext(Dispatchers.IO) {
            assertEquals(1, userDb.dao.countByMainContent(UserDao.CATEGORY_MY_CONTENT, "I am calm"))
            // In the fresh database the quote was the second row inserted, so it is looked up by
            // id 2.
            assertEquals("Anon", userDb.dao.findById(2)?.quoteData)
        }
    }
}
