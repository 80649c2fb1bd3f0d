package lib.page.core

import android.view.View
import com.yandex.div.core.view2.Div2View

/**
 * Runs once per scheduled cleanup: it releases this task's view tokens, then replays the actions
 * if the view still holds the same log id.
 */
class ViewCleanupTask(
    private val tracker: ActionTracker,
    private val view: View,
    private val divView: Div2View,
    private val expectedLogId: String,
    private val resolver: ExpressionResolver,
    private val actionsMap: Map<*, ActionItem>,
    private val removedTokens: List<Any?>
) : Runnable {

    override fun run() {
        val noIndex = Defaults.NO_INDEX

        // Remove this task's tokens from the view and forget the view once none are left
        tracker.tokensByView[view]?.let { viewTokens ->
            removedTokens.filterIsInstance<ViewToken>().forEach { viewTokens.remove(it) }
            // The view leaves both tracker collections only when its last token is removed.
            if (viewTokens.isEmpty()) {
                tracker.tokensByView.remove(view)
                tracker.trackedViews.remove(view)
            }
        }

        // Dispatch the actions only while the view still shows the same log id
        if (divView.logId == expectedLogId) {
            val dispatcher = tracker.dispatcher
            // Copies the actions into an array, so the invoker gets a fixed snapshot of the map's
            // values.
            val actions = actionsMap.values.toTypedArray()
            divView.l(ActionsInvoker(actions, dispatcher, divView, resolver, view))
        }
    }
}
