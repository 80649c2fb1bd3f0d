/*
 * Callback that evaluates the clip's font and variation expressions and passes both to the text
 * binder for the target view; with no clip, both are passed as null.
 */
package lib.page.core

import android.view.View

class LabelBinder(
    val targetView: View,
    val textBinder: TextBinder,
    val resolver: ExpressionResolver,
    val state: VisualElement
) : Function1<Any, Unit> {
    override fun invoke(ignored: Any) {
        val fontVar = state.clip?.font?.evaluate(resolver)
        var variationVar: String? = null
        val clip = state.clip
        if (clip != null) {
            variationVar = clip.variation?.evaluate(resolver)
        }
        textBinder.bind(targetView, fontVar, variationVar)
    }
}
