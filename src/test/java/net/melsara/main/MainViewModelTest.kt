/*
 * Drives MainViewModel against the shipped content database, rebuilt through DatabaseModule after
 * its file is deleted, and an in-memory user database that allows main-thread queries so the test
 * can read rows directly. Each viewModel() call builds a new model and waits for its first fetch.
 * A second model therefore shows only what the first one stored. Preferences are process-wide:
 * setUp puts the order back to ORDER_NORMAL before each test.
 */
package net.melsara.main

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import lib.page.core.AppConfig
import lib.page.core.AppPrefs
import lib.page.core.DataRepository
import lib.page.core.Favorite
import lib.page.core.PrefsStore
import lib.page.core.UserRepository
import net.melsara.hilt.DatabaseModule
import net.melsara.room.AffirmationDB
import net.melsara.room.AffirmationUserDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The main screen's list and the rows it writes, through MainViewModel on the shipped content and the user database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class MainViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var contentDb: AffirmationDB
    private lateinit var userDb: AffirmationUserDB

    @Before
    fun setUp() {
        // Deleting the file first means provideAffirmationDB starts from no existing content file.
        context.deleteDatabase(AffirmationDB.NAME)
        contentDb = DatabaseModule.provideAffirmationDB(context)
        userDb = Room.inMemoryDatabaseBuilder(context, AffirmationUserDB::class.java).allowMainThreadQueries().build()
        AppPrefs.orderItem = MainViewModel.ORDER_NORMAL
    }

    @After
    fun tearDown() {
        contentDb.close()
        userDb.close()
    }

    /** A new view model, as the screen gets one, with its first fetch done. */
    private fun viewModel() = MainViewModel(DataRepository(contentDb), UserRepository(userDb)).also {
        // fetchContent returns a Job, and joining it inside runBlocking makes contents hold the
        // loaded list before the test reads it.
        runBlocking { it.fetchContent().join() }
    }

    private fun MainViewModel.ids() = contents.value.map { it.contentData.content.contentId }

    @Test
    fun fetchShowsTheChosenCategoriesWithoutDismissedItems() {
        // Until the category screen saves a choice, every shipped category shows, in category order.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8), viewModel().ids())

        // The choice is stored as comma-separated codes. With 2 and 101 chosen and a property row
        // saved for content 5, only 3, 4 and 6 remain.
        PrefsStore.putString("key_cur_categorys", "2,101")
        userDb.dao.saveProperty(Favorite(5, false, false, 1, null, 2, 101))
        val model = viewModel()
        assertEquals(listOf(3, 4, 6), model.ids())

        // Dismissing the first item, content 3, drops it from this model at once, and a fresh
        // model also leaves it out, so the dismissal is stored.
        runBlocking { model.dismissCurrent(model.contents.value.first()).join() }
        assertEquals(listOf(4, 6), model.ids())
        assertEquals(listOf(4, 6), viewModel().ids())

        // Under any order other than ORDER_NORMAL, the ids are compared only as a set, so the same
        // items must show whatever their order.
        AppPrefs.orderItem = "ranom"
        assertEquals(setOf(4, 6), viewModel().ids().toSet())
    }

    @Test
    fun favouriteIsSavedAndReadBack() {
        val model = viewModel()
        // Under normal order, index 2 is content 3, which the later getProperty(3) read depends
        // on.
        val item = model.contents.value[2]
        runBlocking { model.saveFavorite(true, item).join() }
        assertEquals(true, model.propertyTarget.value.property?.favorite)

        val again = viewModel()
        runBlocking { again.checkFavorite(item).join() }
        assertEquals(true, again.propertyTarget.value.property?.isFavorite)
        assertEquals(true, again.propertyTarget.value.property?.isVisible)
        runBlocking { again.saveFavorite(false, item).join() }
        // Saving false keeps the stored row for content 3 and turns its favorite flag off.
        assertFalse(userDb.dao.getProperty(3)!!.favorite!!)
        // The favourite row keeps the item visible.
        assertEquals(8, again.ids().size)
    }

    @Test
    fun historyBookmarkAndStudyCountAreWritten() {
        val model = viewModel()
        val second = model.contents.value[1]
        runBlocking {
            model.saveHistory(second).join()
            model.saveBookmark(second, 1).join()
        }
        // saveStudyCount returns no Job to join. Two calls raise the stored count to 2.
        model.saveStudyCount()
        model.saveStudyCount()
        assertEquals(1, userDb.dao.countHistorySince(0L))
        assertEquals(2, PrefsStore.getInt(0, "KEY_LEAREND_UNTILL"))
        // Each category starts at its bookmark; the items before it come after.
        assertEquals(listOf(2, 1, 3, 4), viewModel().ids().take(4))

        // After saveNextBookMark, a fresh list is back to 1, 2, 3, 4, and the stored bookmark for
        // category 1 has item_index 3.
        runBlocking { model.saveNextBookMark(second).join() }
        assertEquals(listOf(1, 2, 3, 4), viewModel().ids().take(4))
        assertTrue(userDb.dao.getBookmark(1)!!.item_index == 3)
    }
}
