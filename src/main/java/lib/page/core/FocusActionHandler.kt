/*
 * Handles focus actions from Div layouts: the action's value is evaluated to a tag, the view in
 * the Div2View with that tag takes focus, and input views also get the soft keyboard.
 */
package lib.page.core

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.divs.widgets.DivInputView

class FocusActionHandler : ActionHandler {

    override fun handleAction(action: Action, view: Div2View, resolver: ExpressionResolver): Boolean {
        // Only FocusAction is consumed here; every other action type returns false.
        return when (action) {
            is Action.FocusAction -> {
                val id = action.value.cachedHash.evaluate(resolver)
                view.findViewWithTag<View>(id)?.apply {
                    requestFocus()
                    // Input fields also get the soft keyboard shown
                    if (this is DivInputView) {
                        ContextCompat.getSystemService(context, InputMethodManager::class.java)
                            ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
                // Reports the action as handled even when no view carries the evaluated tag.
                true
            }

            else -> false
        }
    }
}
