/*
 * Callback that ignores the event it receives and rebinds the stored view through the binder with
 * the captured context and resolver, passing false.
 */
package lib.page.core

import android.view.View
import com.yandex.div.core.view2.Div2View

class DivBindLambda(
    val binder: DivViewBinder,
    val view: View,
    val divView: Div2View,
    val divContext: VisualElement,
    val path: ExpressionResolver
): (DivEvent) -> Unit {
    override fun invoke(event: DivEvent) {
        binder.bindView(
            view,
            divView,
            divContext,
            path,
            false
        )
    }
}
