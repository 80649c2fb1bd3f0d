/*
 * Opens EditUserAffirmationActivity through the intents that the two result contracts build, types
 * text, taps save, and checks both the contract's parsed result and the row stored in the user
 * database file. The app and the test open the same named database file, so setUp deletes it and
 * opens its own handle with main-thread queries allowed. The save helper polls the main looper
 * until the activity finishes, since finishing does not happen within the click itself. The goal
 * case then starts MainActivity and walks its view tree to find the saved text and the goal tag.
 */
package net.melsara.myAffirmation

import lib.page.core.util.resetClickThrottle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.page.core.PrefsStore
import net.melsara.main.MainActivity
import androidx.room.Room
import java.util.concurrent.TimeUnit
import lib.page.core.MyContentEntity
import net.melsara.category.CategoryViewModel
import net.melsara.data.AffirmationItem
import net.melsara.room.AffirmationUserDB
import net.melsara.util.MyAffirmationContract
import net.melsara.util.MyAffirmationContract2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Writing and editing an own entry through the editor that the contracts open (real app, Hilt, user database file); the main screen shows it once its category is chosen. */
@RunWith(RobolectricTestRunner::class)
class EditUserAffirmationActivityTest {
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

    /** Types the text, taps save past the click throttle and waits for the editor to close; returns the contract's result. */
    private fun save(activity: EditUserAffirmationActivity, text: String, parse: (Int, android.content.Intent?) -> Int): Int {
        activity.binding.editContent.setText(text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.binding.btnSave.performClick()
        // Up to 300 tries, each a 10 ms sleep plus a looper drain, give the save about three
        // seconds. The assertion below fails the test if the activity is still open.
        var tries = 0
        while (tries++ < 300 && !activity.isFinishing) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(activity.isFinishing)
        // The contract turns the result code and intent into a count, which is 1 for the single
        // entry saved in each case here.
        return parse(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun newGoalIsSavedInTheUserDatabase() {
        // The list's add button opens the editor on its current category (goal).
        val contract = MyAffirmationContract2()
        // The contract's input is the category code written as text.
        val intent = contract.createIntent(context, "${CategoryViewModel.CODE_CATEGORY_MY_GOAL}")
        val activity = Robolectric.buildActivity(EditUserAffirmationActivity::class.java, intent).setup().get()
        assertTrue(activity.binding.chipGoal.isChecked)
        assertEquals(View.GONE, activity.binding.editName.visibility)

        val count = save(activity, "Run 5 km", contract::parseResult)

        assertEquals(1, count)
        // In the freshly deleted database, the new row is found under id 1.
        val row = userDb.dao.findById(1)!!
        assertEquals("Run 5 km", row.explain)
        assertEquals(CategoryViewModel.CODE_CATEGORY_MY_GOAL, row.category)
        // A goal stores no quote source.
        assertEquals(null, row.quoteData)

        // The category screen saves the chosen codes; the main screen then shows the goal with its tag.
        PrefsStore.putString("key_cur_categorys", "${CategoryViewModel.CODE_CATEGORY_MY_GOAL}")
        // visible() attaches the activity's window so the pager lays out its pages. The loop then
        // polls for up to about three seconds until the text appears.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        var tries = 0
        while (tries++ < 300 && "Run 5 km" !in texts(main.binding.viewpager)) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(texts(main.binding.viewpager).containsAll(listOf("Run 5 km", context.getString(net.melsara.R.string.goal))))
    }

    /**
     * Collects the text of every TextView under the view, depth first, so the check does not
     * depend on which page or holder shows the text.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun editedEntryBecomesAQuoteWithItsSource() {
        // The row starts as an own content entry with an image uri, and the edit must keep that
        // uri.
        val id = userDb.dao.insertContent(MyContentEntity(1L, CategoryViewModel.CODE_CATEGORY_MY_CONTENT, "I am calm.", img1 = "content://a"))
        // The list's edit button hands the row to the editor.
        val contract = MyAffirmationContract()
        val intent = contract.createIntent(context, AffirmationItem(myContent = userDb.dao.findById(id.toInt())))
        val activity = Robolectric.buildActivity(EditUserAffirmationActivity::class.java, intent).setup().get()
        assertEquals("I am calm.", activity.binding.editContent.text.toString())
        assertTrue(activity.binding.chipMyContent.isChecked)

        // Switching to the quote chip shows the name field, whose text is stored as the quote
        // source.
        activity.binding.chipMyQuote.performClick()
        assertEquals(View.VISIBLE, activity.binding.editName.visibility)
        activity.binding.editName.setText("Seneca")
        val count = save(activity, "Luck is preparation.", contract::parseResult)

        assertEquals(1, count)
        val row = userDb.dao.findById(id.toInt())!!
        assertEquals("Luck is preparation.", row.explain)
        assertEquals(CategoryViewModel.CODE_CATEGORY_MY_QUOTE, row.category)
        assertEquals("Seneca", row.quoteData)
        assertEquals("content://a", row.img1)
        // The edit rewrites the row under the same id, so no row is left in the own-content
        // category.
        assertEquals(0, userDb.dao.countByCategory(CategoryViewModel.CODE_CATEGORY_MY_CONTENT))
    }
}
