/*
 * Invoking it hands the target view, parent scope and action list to expressionResolver.e,
 * labelled "double_click".
 */
package lib.page.core

import android.view.View

class DoubleClickInvoker(
    val targetView: View,
    val parentScope: mn,
    val expressionResolver: fm0,
    val actions: List<rl0>
) : oq2(0), vs1<Unit> {

    override fun invoke() {
        expressionResolver.e(parentScope, targetView, actions, "double_click")
    }
}
