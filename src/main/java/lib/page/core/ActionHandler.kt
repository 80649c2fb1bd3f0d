package lib.page.core

import com.yandex.div.core.view2.Div2View

/**
 * Single entry point, called with the expression context of the action.
 */
interface ActionHandler {
    fun handle(context: ExpressionContext) {}

    /** Takes a card's action on its view; false leaves it to another handler. */
    fun handleAction(action: Action, view: Div2View, resolver: ExpressionResolver): Boolean = false
}
