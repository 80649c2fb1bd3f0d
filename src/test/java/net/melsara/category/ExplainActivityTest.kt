/*
 * Opens the explanation screen with the isAffirmation extra set to false and waits for the content
 * database to fill it. It then checks that the second tab is selected and the quote explanation
 * text is visible. Visible text is collected by walking the view tree, so text inside hidden views
 * does not count.
 */
package net.melsara.category

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.melsara.databinding.ActivityExplainBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The category screen's title tap opens the explanation on the asked tab, filled from the content database (real app, Hilt). */
@RunWith(RobolectricTestRunner::class)
class ExplainActivityTest {
    @Test
    fun quoteTitleOpensTheQuoteExplanation() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExplainActivity::class.java)
            .putExtra("isAffirmation", false)
        val activity = Robolectric.buildActivity(ExplainActivity::class.java, intent).setup().visible().get()
        val root = activity.window.decorView
        val explain = "Words of well-known people to think about."
        var tries = 0
        // Polls up to 300 times, sleeping 10 ms and running the main looper, until the text is
        // shown and the tab bar is visible.
        while (tries++ < 300 && !(explain in texts(root) && activity.binding.tabField.visibility == View.VISIBLE)) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        val binding: ActivityExplainBinding = activity.binding
        // Passing false for isAffirmation selects the tab at position 1.
        assertEquals(1, binding.tabField.selectedTabPosition)
        assertEquals(View.VISIBLE, binding.tabField.visibility)
        assertEquals(true, explain in texts(root))
    }

    /**
     * Walks the tree depth first and collects TextView text; a view that is not VISIBLE
     * contributes nothing from its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
