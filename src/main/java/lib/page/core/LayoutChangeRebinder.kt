/*
 * One-shot layout listener that, on the next layout pass of the view it is attached to, dispatches
 * visibility actions for target and starts visibility tracking. Tracking uses only the conditions
 * whose isEnabled expression evaluates to true. The fields keep the data, resolver and path
 * captured at registration. Work happens only while divView still holds that same DivContent
 * instance, and target is removed from the tracker's pendingItems afterwards in either case.
 */
package lib.page.core

import android.view.View

import com.yandex.div.core.view2.Div2View

class LayoutChangeRebinder : View.OnLayoutChangeListener {

    private val divView: Div2View
    private val expectedData: DivContent
    private val tracker : VisibilityTracker
    private val target : View
    private val resolver : ExpressionResolver
    private val path: DivItem
    private val conditions: List<VisibilityCondition>

    constructor(divView: Div2View, expectedData: DivContent, tracker: VisibilityTracker, target: View, resolver: ExpressionResolver, path: DivItem, conditions: List<VisibilityCondition>) : super() {
        this.divView = divView
        this.expectedData = expectedData
        this.tracker = tracker
        this.target = target
        this.resolver = resolver
        this.path = path
        this.conditions = conditions
    }

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Detaching before any work means a later relayout does not repeat the dispatch.
        view.removeOnLayoutChangeListener(this)
        val data = divView.divData
        // Only track when the view still shows the data it was laid out for.
        if (data === expectedData) {
            // Dispatch receives every condition, whereas trackVisibility below gets only the
            // enabled ones.
            tracker.actionDispatcher.dispatch(target, divView, resolver, path, conditions)
            val enabledVisibilityConditions = conditions.filter {
                if(it.isEnabled().evaluate(resolver))
                true else false
            }
            tracker.trackVisibility(target, divView, resolver, path, enabledVisibilityConditions)
        }
        // This runs even when the data no longer matches, so a stale registration still clears
        // target's pending entry.
        tracker.pendingItems.remove(target)
    }

}
