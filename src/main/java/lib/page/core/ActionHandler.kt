package lib.page.core

/**
 * Single entry point, called with the expression context of the action.
 */
interface ActionHandler {
    fun handle(context: ExpressionContext)
}
