// Stand-in for Yandex DivKit's Div2View (com.yandex.div is not served): the frame that shows a div card,
// with only the members that lib.page.core calls. Nothing builds a card here.
package com.yandex.div.core.view2

import android.content.Context
import android.widget.FrameLayout
import lib.page.core.ExpressionResolver
import lib.page.core.SightAction

open class Div2View(context: Context) : FrameLayout(context) {
    /** Handles a card's actions before the shared handler; none by default. */
    var actionHandler: ActionHandler? = null

    /** The data the card shows. */
    var divData: lib.page.core.DivContent? = null

    /** The id that the card's logs carry. */
    var logId: String = ""

    /** Render timings of the card. */
    val renderStats = RenderStats()

    /** The card's services: its render-time reporter. */
    val div2Component = Div2Component()

    class Div2Component {
        val histogramReporter = lib.page.core.HistogramReporter()
    }

    /** Runs a block of updates on the card. */
    fun l(block: () -> Unit) = block()

    class RenderStats {
        /** When the card was last drawn (uptime millis). */
        @JvmField
        var g: Long = 0L
    }

    open class ActionHandler {
        /** Whether each action is handed a fresh uid. */
        open val useActionUid: Boolean = false

        open fun handleAction(action: SightAction, view: Div2View, resolver: ExpressionResolver): Boolean = false
        open fun handleAction(action: SightAction, view: Div2View, resolver: ExpressionResolver, actionUid: String): Boolean =
            handleAction(action, view, resolver)
    }

    companion object {
        @JvmStatic
        fun f(view: Div2View): RenderStats = view.renderStats
    }
}
