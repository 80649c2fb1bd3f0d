/*
 * Launches the real category screen and drives it through its views, polling the main looper until
 * asynchronously loaded data appears. The tests cover unchecking a category and saving it,
 * searching from a recommended chip, and trying to uncheck the only chosen category. Every click
 * first clears the app's static click throttle, so consecutive taps are not dropped.
 */
package net.melsara.category

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import lib.page.core.PrefsStore

/** On the category screen (real app, Hilt) an affirmation category is unchecked and saved; the caller gets result 1; the last one stays with a message. */
@RunWith(RobolectricTestRunner::class)
class CategoryActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    /**
     * Polls up to 1000 times, running pending main-looper work and then sleeping 10 ms, so work
     * finished on other threads can post its results. It fails after roughly 10 seconds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        throw AssertionError("screen never reached the expected state")
    }

    /** The app's click throttle keeps a static last-click time, and each test's clock starts anew: clear it. */
    private fun View.click() {
        resetClickThrottle()
        performClick()
    }

    @Test
    fun uncheckAnAffirmationCategoryAndSave() {
        val activity = Robolectric.buildActivity(CategoryActivity::class.java).setup().visible().get()
        val list = activity.binding.recyclerAffirmation
        // On first launch two affirmation rows are shown and the done label counts four checked
        // categories.
        waitFor { list.childCount == 2 && activity.binding.textDone.text.endsWith("(4)") }

        // The row is looked up again on every call, because the list may rebind its children after
        // a change.
        fun gratitude() = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(net.melsara.R.id.text_title).text == "Gratitude" }
        // Unchecking the category drops the count from (4) to (3) and hides its check mark.
        gratitude().click()
        waitFor { activity.binding.textDone.text.endsWith("(3)") }
        waitFor { gratitude().findViewById<View>(net.melsara.R.id.img_check).visibility == View.GONE }

        // Done finishes the screen with RESULT_OK and an int extra "result" of 1, and saves the
        // choice without code 2.
        activity.binding.buttonDone.click()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("result", 0))
        val saved = activity.viewModel.categorys.value.filter { it.isChecked }.map { it.category.categoryCode }
        assertTrue(2 !in saved)
    }

    /** A recommended chip fills the search field; searching shows only the matching category. */
    @Test
    fun recommendedChipSearchesTheCategories() {
        val activity = Robolectric.buildActivity(CategoryActivity::class.java).setup().visible().get()
        val list = activity.binding.recyclerAffirmation
        waitFor { list.childCount == 2 }
        activity.binding.btnSearch.click()
        assertEquals(View.VISIBLE, activity.binding.fieldRecommend.visibility)

        val chips = activity.binding.recyclerRecommend
        // Four recommendation chips load; the chip at index 2 puts its text into the search field.
        waitFor { chips.childCount == 4 }
        chips.getChildAt(2).click()
        assertEquals("Gratitude", activity.binding.editTop.text.toString())

        activity.binding.editTop.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Virtual time is advanced 600 ms so that any delayed search work runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        // Searching hides the recommendation area and leaves only the matching row.
        waitFor { activity.binding.fieldRecommend.visibility == View.GONE && list.childCount == 1 }
        assertEquals("Gratitude", list.getChildAt(0).findViewById<TextView>(net.melsara.R.id.text_title).text)
    }

    @Test
    fun theLastChosenCategoryStaysCheckedWithAMessage() {
        // The stored choice is set to category 2 alone before launch, so the label starts at (1).
        PrefsStore.putString("key_cur_categorys", "2")
        val activity = Robolectric.buildActivity(CategoryActivity::class.java).setup().visible().get()
        val list = activity.binding.recyclerAffirmation
        waitFor { list.childCount == 2 && activity.binding.textDone.text.endsWith("(1)") }
        val gratitude = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(net.melsara.R.id.text_title).text == "Gratitude" }
        // Tapping the only checked category leaves it checked, keeps the count at (1) and shows
        // the empty_category message.
        gratitude.click()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(net.melsara.R.string.empty_category), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.binding.textDone.text.endsWith("(1)"))
    }
}
