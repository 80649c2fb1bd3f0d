/*
 * No-argument callback that, each time it runs, builds a fresh StateRebindAction from its captured
 * view, binder, layout, resolver and items and hands it to view.l.
 */
package lib.page.core

import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.divs.widgets.DivStateLayout

class StateLayoutUpdater(
    private val view: Div2View,
    private val stateHolder: StateBinder,
    private val layout: DivStateLayout,
    private val resolver: ExpressionResolver,
    private val items: List<StateItem>
) : () -> Unit {
    override fun invoke() {
        view.l(StateRebindAction(view, stateHolder, layout, resolver, items))
    }
}
