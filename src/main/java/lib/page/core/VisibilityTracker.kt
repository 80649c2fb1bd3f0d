/*
 * Keeps the sight actions that each view waits for, together with a list of pending items and a
 * dirty flag.
 */
package lib.page.core

import android.view.View
import com.yandex.div.core.view2.Div2View

class VisibilityTracker(
    val div2View: Div2View,
    val actionDispatcher: VisibilityActionDispatcher,
) {
    /** The sight actions that each laid-out view waits for. */
    val trackedActions = mutableMapOf<View, List<SightAction>>()

    fun trackVisibility(view: View, divView: Div2View, resolver: ExpressionResolver, item: DivItem, actions: List<SightAction>) {
        // An empty list removes the view's entry, so the map holds only views that have actions.
        if (actions.isEmpty()) trackedActions.remove(view) else trackedActions[view] = actions
    }

    val pendingItems: ArrayList<Any> = ArrayList()
    var dirty: Boolean = false
}
