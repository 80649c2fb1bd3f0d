package lib.page.core

import android.view.View

/** A vertically scrolling view as an [OverScrollTarget]. */
open class ScrollViewOverScrollTarget(val scrollView: View) : OverScrollTarget {
    override fun getView(): View? = scrollView

    override fun canScrollDown() = !scrollView.canScrollVertically(-1)

    override fun canScrollUp() = !scrollView.canScrollVertically(1)
}
