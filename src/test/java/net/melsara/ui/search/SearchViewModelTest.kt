/*
 * Tests search in three ways: SearchViewModel against fresh Room databases built by
 * DatabaseModule, the highlightText helper on its own, and the whole flow from MainActivity under
 * the real MelsaraApp. The view model test adds one own-content row to the user database, then
 * checks per-subject counts, the subject filter and the search history. The UI test polls the
 * fragment's views with waitFor until the results appear.
 */
package net.melsara.ui.search

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.util.resetClickThrottle
import net.melsara.R
import net.melsara.id.MelsaraApp
import net.melsara.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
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
    /**
     * Deleting the file first makes each test start from the database as DatabaseModule creates
     * it, with no rows left by an earlier test; both databases are closed after each test.
     */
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

        // "know" is saved twice, and the history check below expects it only once.
        vm.insertSearchQuery("know")
        vm.insertSearchQuery("wisdom")
        vm.insertSearchQuery("know")
        vm.setSearchResults("know")

        // Two seeded quotes and the own goal row; the first tab shows all of them.
        assertEquals(listOf(3, 0, 2, 1), vm.subjectWithCounts.value.map { it.count })
        assertEquals(3, vm.totalCount.value)
        // subjects[2] is the tab counted 2 above, so filtering by it leaves the two quotes; the
        // stored query and the chosen subject are passed in explicitly.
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
        // Matching ignores case, so "Love" at 0 and "LOVE" at 8 both get a BackgroundColorSpan; a
        // null text with an empty query gives an empty Spanned.
        assertEquals(listOf(0, 8), spans.map { text.getSpanStart(it) }.sorted())
        assertEquals(0, (highlightText(1, null, "") as Spanned).length)
    }

    /**
     * Idles the main looper and returns the first non-null value, trying up to 300 times 10 ms
     * apart (about three seconds plus idling) before it fails.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("screen never reached the expected state")
    }

    /** Search as the user runs it: the main screen's search button, a query, the paged results shown and the field usable again. */
    @Test
    @Config(application = MelsaraApp::class)
    fun searchFromTheMainScreenShowsTheResultsAndFreesTheField() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Clearing the throttle just before the tap lets the click through.
        resetClickThrottle()
        main.binding.btnSearch!!.performClick()
        val search = waitFor { main.supportFragmentManager.findFragmentByTag("SearchFragment")?.view }
        val field = search.findViewById<EditText>(R.id.search_edit_text)
        field.setText("know")
        search.findViewById<View>(R.id.text_search_icon).performClick()

        // Waits for exactly two results and for the field to be enabled again, so the checks below
        // see the finished search rather than the loading state.
        val list = waitFor { search.findViewById<RecyclerView>(R.id.recycler_result)?.takeIf { it.adapter?.itemCount == 2 && field.isEnabled } }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.constraint_search_result).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.search_result_progress_loading).visibility)
        assertEquals("2", search.findViewById<TextView>(R.id.text_search_count_value).text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.recycler_view_overlay).visibility)
        assertEquals(2, list.adapter!!.itemCount)
    }
}
