package lib.page.core

import android.view.View

/** The view an [OverScrollDecorator] moves, and whether it may be over-scrolled at either end. */
interface OverScrollTarget {
    fun getView(): View?

    /** True when the view is at its top, so a downward drag over-scrolls it. */
    fun canScrollDown(): Boolean

    /** True when the view is at its bottom, so an upward drag over-scrolls it. */
    fun canScrollUp(): Boolean
}
