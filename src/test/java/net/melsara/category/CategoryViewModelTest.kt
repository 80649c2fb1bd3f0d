/*
 * Exercises CategoryViewModel over in-memory databases: the content database is seeded by
 * ContentSeed, and the user database starts empty. One test saves a changed choice and checks that
 * a new view model reads it back. The other checks that the final checked category cannot be
 * cleared, either singly or through a select-all toggle.
 */
package net.melsara.category

import android.os.Looper
import androidx.room.Room
import lib.page.core.AppConfig
import lib.page.core.DataRepository
import lib.page.core.UserRepository
import net.melsara.hilt.ContentSeed
import net.melsara.room.AffirmationDB
import net.melsara.room.AffirmationUserDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The category screen's choice, saved and read back; the rules that keep something to show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class CategoryViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Main-thread queries are allowed because the view model's database work is driven from the
     * test thread through the main looper.
     */
    private val content = Room.inMemoryDatabaseBuilder(context, AffirmationDB::class.java)
        .addCallback(ContentSeed(context)).allowMainThreadQueries().build()
    private val user = Room.inMemoryDatabaseBuilder(context, AffirmationUserDB::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        content.close()
        user.close()
    }

    /**
     * Loading is asynchronous, so this polls the main looper, up to 1000 times with a 10 ms sleep
     * each, until categories appear.
     */
    private fun loaded(): CategoryViewModel {
        val vm = CategoryViewModel(DataRepository(content), UserRepository(user))
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (vm.categorys.value.isNotEmpty()) return vm
            Thread.sleep(10)
        }
        throw AssertionError("categories never loaded")
    }

    private fun CategoryViewModel.checked() =
        categorys.value.filter { it.isChecked }.map { it.category.categoryCode }.toSet()

    @Test
    fun savedChoiceIsWhatTheNextFetchReads() {
        val vm = loaded()
        // First run: every shipped category, no own list.
        assertEquals(setOf(1, 2, 101, 102), vm.checked())
        assertEquals(listOf("1"), vm.bigCategorys.value!!.map { it.title })

        // Category 2 is unchecked and the whole own list is checked before saving.
        vm.clickItem(vm.categorys.value.first { it.category.categoryCode == 2 }, false)
        vm.onClickAllMyList(true)
        vm.saveCategorys()

        val again = loaded()
        // The next view model reads the saved choice: codes 1, 101 and 102, plus the nine own-list
        // codes 1001 to 1009.
        assertEquals(setOf(1, 101, 102) + (1001..1009), again.checked())
    }

    @Test
    fun theLastCheckedCategoryCannotBeUnchecked() {
        val vm = loaded()
        // After the quotes are cleared and 2 is unchecked, only category 1 remains checked.
        // Neither unchecking it directly nor clearing all affirmations removes it.
        vm.onClickAllQuote(false)
        vm.clickItem(vm.categorys.value.first { it.category.categoryCode == 2 }, false)
        val last = vm.categorys.value.first { it.category.categoryCode == 1 }
        vm.clickItem(last, false)
        assertEquals(setOf(1), vm.checked())
        vm.onClickAllAffirmation(false)
        assertEquals(setOf(1), vm.checked())
    }
}
