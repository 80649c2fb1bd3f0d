package lib.page.core

import com.yandex.div.core.view2.Div2View

class VisibilityTracker(
    val div2View: Div2View,
) {
    /**
     * Public and mutable; this class never changes pendingItems or dirty itself.
     */
    val pendingItems: ArrayList<Any> = ArrayList()
    var dirty: Boolean = false
}
