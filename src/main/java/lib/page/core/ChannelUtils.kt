package lib.page.core

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** What [ChannelUtils.traverse] does after visiting a view. */
enum class TraversalResult { Continue, SkipChildren }

/** View helpers of the product ad widgets. */
object ChannelUtils {
    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun bindText(view: TextView, text: CharSequence?) {
        view.text = text
    }

    /** Visits the descendants of [root] depth first, in child order; [visit] decides whether a view's children follow. */
    @JvmStatic
    fun traverse(root: ViewGroup, visit: (View) -> TraversalResult) {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (visit(child) == TraversalResult.Continue && child is ViewGroup) traverse(child, visit)
        }
    }
}
