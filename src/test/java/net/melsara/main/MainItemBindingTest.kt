/*
 * Binds ScreenItem pages through MainItemAdapter inside a real RecyclerView that is measured and
 * laid out under Robolectric, then reads the view holder's binding to check the main text, tag and
 * sub-text views. The item helper wraps one fixed Content with id 7, so only the category row, the
 * category code and the sub-text change between cases. The tap case hooks the adapter's category
 * callback before binding and advances the main looper clock before tapping, because the click
 * throttle is shared across tests.
 */
package net.melsara.main

import lib.page.core.util.resetClickThrottle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.AppConfig
import net.melsara.data.ScreenItem
import net.melsara.room.model.Category
import net.melsara.room.model.Content
import net.melsara.room.model.LocalContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A main-screen page shows its item's text and category tag, and a tap on the tag opens that category. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class MainItemBindingTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Resets the shared click throttle after each test, so a tap made here cannot hold back a tap
     * in a later test.
     */
    @After fun clearClickThrottle() = resetClickThrottle()

    /**
     * The category's subjectCode goes into LocalContent next to the separate categoryCode, so a
     * null category also leaves that first value null, as in the own-item case.
     */
    private fun item(category: Category?, categoryCode: Int, sub: String?) = ScreenItem(
        category = category,
        contentData = LocalContent(category?.subjectCode, categoryCode, 0,
            Content(7, "I am calm today.", sub, null, null, null, null, null, 1, 0))
    )

    /**
     * View holders exist only after the RecyclerView is measured and laid out, here at a fixed
     * 1080 by 1920, so findViewHolderForAdapterPosition can return position 0.
     */
    private fun pager(items: List<ScreenItem>, adapter: MainItemAdapter): RecyclerView {
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        adapter.submitList(items)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler
    }

    private fun MainViewHolder.text(view: TextView) = view.text.toString()

    @Test
    fun pageShowsTextAndTagAndTagTapOpensCategory() {
        val adapter = MainItemAdapter()
        var clicked: Int? = null
        adapter.setClickCategory { clicked = it }
        val shipped = item(Category(12, 1, "Confidence", 1, 1, 1, null), 12, null)
        val recycler = pager(listOf(shipped), adapter)

        val holder = recycler.findViewHolderForAdapterPosition(0) as MainViewHolder
        assertEquals("I am calm today.", holder.text(holder.mBinding.textCenter))
        assertEquals("Confidence", holder.text(holder.mBinding.textTag))
        // The shipped item passes a null sub value, and the sub-text view stays gone.
        assertEquals(View.GONE, holder.mBinding.textSub.visibility)

        // Clicks are throttled app-wide against the clock, which earlier tests' clicks have used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        holder.mBinding.textTag.performClick()
        assertEquals(12, clicked)
    }

    @Test
    fun ownItemWithoutCategoryRowIsTaggedByItsCodeAndShowsItsSubText() {
        val adapter = MainItemAdapter()
        val own = item(null, 1003, "- me")
        val holder = pager(listOf(own), adapter).findViewHolderForAdapterPosition(0) as MainViewHolder

        // With no category row, the tag text comes from the code 1003 alone.
        assertEquals("My quotes", holder.text(holder.mBinding.textTag))
        assertEquals(View.VISIBLE, holder.mBinding.textSub.visibility)
        assertEquals("- me", holder.text(holder.mBinding.textSub))
    }
}
