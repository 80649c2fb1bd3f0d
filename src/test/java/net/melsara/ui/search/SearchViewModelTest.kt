package net.melsara.ui.search

import android.app.Application
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lib.page.core.DataRepository
import lib.page.core.MyContentEntity
import lib.page.core.SearchHistory
import lib.page.core.UserRepository
import lib.page.core.highlightText
import net.melsara.hilt.DatabaseModule
import net.melsara.room.AffirmationDB
import net.melsara.room.AffirmationUserDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val userDb = context.deleteDatabase(AffirmationUserDB.NAME).let { DatabaseModule.provideAffirmationUserDB(context) }
    private val contentDb = context.deleteDatabase(AffirmationDB.NAME).let { DatabaseModule.provideAffirmationDB(context) }

    @After
    fun close() {
        userDb.close()
        contentDb.close()
    }

    @Test
    fun queryFindsContentPerSubjectAndHistoryIsSavedAndDeleted() = runBlocking {
        val vm = SearchViewModel(context, UserRepository(userDb), DataRepository(contentDb))
        vm.setAllWord("All")
        vm.setMyListWord("My list")
        vm.initData()
        withContext(Dispatchers.IO) {
            userDb.dao.insertContent(MyContentEntity(1L, 1004, "Know your goal", null))
        }

        vm.insertSearchQuery("know")
        vm.insertSearchQuery("wisdom")
        vm.insertSearchQuery("know")
        vm.setSearchResults("know")

        // Two seeded quotes and the own goal row; the first tab shows all of them.
        assertEquals(listOf(3, 0, 2, 1), vm.subjectWithCounts.value.map { it.count })
        assertEquals(3, vm.totalCount.value)
        vm.setSelectedSubject(vm.subjects[2])
        vm.setSearchResultsBySubject(vm.globalText, vm.selectedSubject.value)
        assertEquals(
            listOf("Knowing others is intelligence", "The only true wisdom is in knowing you know nothing."),
            vm.testList.value.map { it.content?.substringBefore(';') }
        )

        // Each word once, the latest first; deleting one word removes all its rows.
        vm.deleteSearchWord(SearchHistory(0, "wisdom"))
        assertEquals(listOf("know"), vm.historyWords.value.map { it.word })
        vm.deleteSearchHistories()
        assertTrue(vm.historyWords.value.isEmpty())
    }

    @Test
    fun highlightMarksEveryMatchIgnoringCase() {
        val text = highlightText(1, "Love is LOVE", "love") as Spanned
        val spans = text.getSpans(0, text.length, BackgroundColorSpan::class.java)
        assertEquals(listOf(0, 8), spans.map { text.getSpanStart(it) }.sorted())
        assertEquals(0, (highlightText(1, null, "") as Spanned).length)
    }
}
