/*
 * Handles set-variable actions. It resolves the variable name and evaluates the new value through
 * the expression resolver, then passes both to VariableUpdater together with a callback.
 */
package lib.page.core

import com.yandex.div.core.view2.Div2View

class SetVariableActionHandler : ActionHandler {

    override fun handleAction(
        action: Action,
        view: Div2View,
        expressionResolver: ExpressionResolver
    ): Boolean {
        if (action is Action.SetVariable) {
            val set = action.value
            val variableName = set.name.resolve(expressionResolver)
            val variableValue: Any = set.value.evaluate(expressionResolver)
            VariableUpdater.updateVariable(
                view, variableName, expressionResolver,
                VariableSetCallback(this, variableValue, view, variableName)
            )
            // Returning true claims the action. Any other action type falls through and returns
            // false.
            return true
        }
        return false
    }
}
