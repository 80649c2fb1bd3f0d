/*
 * Runs UserAffirmationActivity in each of its three list types, chosen by the type extra, over a
 * user database file that the test empties and fills directly before the screen opens. The screen
 * loads its lists asynchronously, so waitFor polls the main looper until the adapter or a view
 * reaches the expected state, then advances the looper clock one more second. RecyclerView.texts
 * lays the list out at a fixed size before reading each attached row's content text, so rows are
 * read only after that layout. One case first marks favourites through MainViewModel over the
 * shipped content, and the favourites list must then show them.
 */
package net.melsara.myAffirmation

import lib.page.core.util.resetClickThrottle
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import lib.page.core.DataRepository
import lib.page.core.Favorite
import lib.page.core.UserRepository
import net.melsara.hilt.DatabaseModule
import net.melsara.main.MainViewModel
import lib.page.core.MyContentEntity
import net.melsara.category.CategoryViewModel
import net.melsara.databinding.ItemMyAffirmationBinding
import net.melsara.dialog.DialogContentPopup
import net.melsara.room.AffirmationUserDB
import net.melsara.room.userModel.History
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The own list, the favourites list (also as the main screen marks them) and the reading history, through the screen as SettingActivity opens it (real app, Hilt, user database file). */
@RunWith(RobolectricTestRunner::class)
class UserAffirmationActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var userDb: AffirmationUserDB

    @Before
    fun setUp() {
        context.deleteDatabase(AffirmationUserDB.NAME)
        userDb = Room.databaseBuilder(context, AffirmationUserDB::class.java, AffirmationUserDB.NAME).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        userDb.close()
        resetClickThrottle()
    }

    /**
     * Allows up to 1000 tries of 10 ms each, about ten seconds. It does not fail on timeout, so a
     * wait that runs out shows up in the assertion that follows.
     */
    private fun waitFor(condition: () -> Boolean) {
        var tries = 0
        while (tries++ < 1000 && !condition()) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun RecyclerView.texts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // Only attached children are read, so every row must fit within the 1920-pixel height to
        // be counted.
        return (0 until childCount).map { ItemMyAffirmationBinding.bind(getChildAt(it)).textContent.text.toString() }
    }

    @Test
    fun ownEntriesAreListedFilteredAndRemovedInEditMode() {
        userDb.dao.insertContent(MyContentEntity(1L, CategoryViewModel.CODE_CATEGORY_MY_GOAL, "Run 5 km"))
        userDb.dao.insertContent(MyContentEntity(2L, CategoryViewModel.CODE_CATEGORY_MY_CONTENT, "I am calm."))
        val intent = Intent(context, UserAffirmationActivity::class.java).putExtra("type", UserAffirmationActivity.TYPE_MINE)
        val activity = Robolectric.buildActivity(UserAffirmationActivity::class.java, intent).setup().visible().get()
        val binding = activity.binding
        waitFor { activity.adapter.itemCount == 2 }

        assertEquals("My list", binding.textTitle.text.toString())
        assertEquals("2", binding.textCount.text.toString())
        // The entry inserted second shows first.
        assertEquals(listOf("I am calm.", "Run 5 km"), binding.recyclerView.texts())

        // The goal chip shows only goals.
        binding.chipGoal.performClick()
        waitFor { activity.adapter.itemCount == 1 }
        assertEquals(listOf("Run 5 km"), binding.recyclerView.texts())
        binding.chipAll.performClick()
        waitFor { activity.adapter.itemCount == 2 }

        // Edit mode: remove the first row for now, then save.
        binding.btnEdit.performClick()
        // Waits on the edit bar's visibility instead of a count, because entering edit mode does
        // not change the list.
        waitFor { binding.fieldEditAction.visibility == View.VISIBLE }
        // Lays the list out so row 0 exists as a child before its delete button is tapped.
        binding.recyclerView.texts()
        ItemMyAffirmationBinding.bind(binding.recyclerView.getChildAt(0)).btnDelete.performClick()
        waitFor { activity.adapter.itemCount == 1 }
        // Deleting only hides the row: both rows stay in the database until the edit is saved.
        assertEquals(2, userDb.dao.getMyContents().size)
        binding.btnEditSave.performClick()
        waitFor { binding.fieldEditAction.visibility == View.GONE }

        // Saving edit mode removes the hidden row from the database and leaves only the goal.
        assertEquals(listOf("Run 5 km"), userDb.dao.getMyContents().map { it.explain })
        assertEquals(listOf("Run 5 km"), binding.recyclerView.texts())
    }

    @Test
    fun unfavouritedItemLeavesTheFavouritesList() {
        // Two favourite rows. The first row in the list is the one tapped off below, and the
        // getProperty(3) check shows that it is content 3.
        userDb.dao.saveProperty(Favorite(5, true, true, 1, 10L, 2, 101))
        userDb.dao.saveProperty(Favorite(3, true, true, 1, 20L, 1, 2))
        val intent = Intent(context, UserAffirmationActivity::class.java).putExtra("type", UserAffirmationActivity.getFavoriteType())
        val activity = Robolectric.buildActivity(UserAffirmationActivity::class.java, intent).setup().visible().get()
        val binding = activity.binding
        waitFor { activity.adapter.itemCount == 2 }
        assertEquals("Favourites", binding.textTitle.text.toString())

        // The newest favourite comes first; its favourite button is on, and a tap turns it off.
        binding.recyclerView.texts()
        val row = ItemMyAffirmationBinding.bind(binding.recyclerView.getChildAt(0))
        assertEquals(true, row.btnFavorite.isSelected)
        row.btnFavorite.performClick()
        waitFor { activity.adapter.itemCount == 1 }

        // The row for content 3 stays with its flag off instead of being deleted, and only content
        // 5 is still a favourite.
        assertEquals(false, userDb.dao.getProperty(3)!!.favorite)
        assertEquals(listOf(5), userDb.dao.getFavoriteProperties().map { it.id })
    }

    @Test
    fun popupStepsBackWhenItsLastFavouriteIsUnmarked() {
        userDb.dao.saveProperty(Favorite(5, true, true, 1, 10L, 2, 101))
        userDb.dao.saveProperty(Favorite(3, true, true, 1, 20L, 1, 2))
        val intent = Intent(context, UserAffirmationActivity::class.java).putExtra("type", UserAffirmationActivity.getFavoriteType())
        val activity = Robolectric.buildActivity(UserAffirmationActivity::class.java, intent).setup().visible().get()
        waitFor { activity.adapter.itemCount == 2 }
        // Opening the popup on the second list item places it at position 2 of 2.
        activity.clickItem(activity.viewModel.affirmationList.value[1])
        waitFor { activity.supportFragmentManager.findFragmentByTag("DialogContentPopup") != null }
        val popup = activity.supportFragmentManager.findFragmentByTag("DialogContentPopup") as DialogContentPopup
        assertEquals("2/2", popup.binding.textPos.text.toString())

        popup.binding.btnFavorite.performClick()
        // Unmarking the shown favourite moves the popup back, and its label then reads 1/2.
        waitFor { popup.binding.textPos.text.toString() == "1/2" }
        assertEquals("1/2", popup.binding.textPos.text.toString())
    }

    @Test
    fun favouritesMarkedOnTheMainScreenShowUnderTheirChip() {
        // The shipped content database is opened directly here because MainViewModel is built by
        // hand rather than by the screen.
        val contentDb = DatabaseModule.provideAffirmationDB(context)
        val main = MainViewModel(DataRepository(contentDb), UserRepository(userDb))
        runBlocking { main.fetchContent().join() }
        // subjectCode 1 and 2 pick one item each for the affirmation and quote chips used below.
        val affirmation = main.contents.value.first { it.contentData.subjectCode == 1 }
        val quote = main.contents.value.first { it.contentData.subjectCode == 2 }
        runBlocking {
            main.saveFavorite(true, affirmation).join()
            main.saveFavorite(true, quote).join()
        }
        val intent = Intent(context, UserAffirmationActivity::class.java).putExtra("type", UserAffirmationActivity.getFavoriteType())
        val activity = Robolectric.buildActivity(UserAffirmationActivity::class.java, intent).setup().visible().get()
        val binding = activity.binding
        waitFor { activity.adapter.itemCount == 2 }

        binding.chipQuote.performClick()
        waitFor { activity.adapter.itemCount == 1 }
        assertEquals(listOf(quote.contentData.content.mainContent), binding.recyclerView.texts())
        binding.chipAffirmation.performClick()
        // The wait also checks the chip, because the count is 1 both before and after the switch.
        waitFor { binding.chipAffirmation.isChecked && activity.adapter.itemCount == 1 }
        assertEquals(listOf(affirmation.contentData.content.mainContent), binding.recyclerView.texts())
        contentDb.close()
    }

    @Test
    fun historyShowsTodaysAndYesterdaysReadingsByChip() {
        // One day in milliseconds, 86,400,000. Readings are placed now, one day back and three
        // days back.
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        // The view model loads 2 of the 3 readings, while the today chip shows only today's 1. The
        // three-day-old reading appears under neither chip.
        userDb.dao.insertHistory(History(0, 5, 101, now))
        userDb.dao.insertHistory(History(0, 3, 2, now - day))
        userDb.dao.insertHistory(History(0, 1, 2, now - 3 * day))
        val intent = Intent(context, UserAffirmationActivity::class.java).putExtra("type", UserAffirmationActivity.getHistoryType())
        val activity = Robolectric.buildActivity(UserAffirmationActivity::class.java, intent).setup().visible().get()
        val binding = activity.binding
        waitFor { activity.viewModel.affirmationList.value.size == 2 && activity.adapter.itemCount == 1 }

        assertEquals("Reading history", binding.textTitle.text.toString())
        // The history type shows day chips and hides the all chip.
        assertEquals(View.VISIBLE, binding.chipToday.visibility)
        assertEquals(View.GONE, binding.chipAll.visibility)
        assertEquals("1", binding.textCount.text.toString())

        binding.chipYesterday.performClick()
        // Today's list (item 5) stays until yesterday's load replaces it.
        waitFor { binding.chipYesterday.isChecked && activity.adapter.asyncListDiffer.currentList.singleOrNull()?.history?.itemId.let { it != null && it != 5 } }
        // Yesterday's list holds only the reading of content 3.
        assertEquals(3, activity.adapter.asyncListDiffer.currentList.single().history!!.itemId)
    }
}
