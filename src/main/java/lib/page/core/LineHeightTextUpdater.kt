/*
 * Callback that receives new text, re-applies textView's attributes through binder and then sets
 * the text, always in that order.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivLineHeightTextView

internal class LineHeightTextUpdater(
    private val binder: TextBinder,
    private val textView: DivLineHeightTextView,
    private val context: BindingContext,
    private val resolver: TextResolver
) : LambdaBase(1), Transform1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        // A non-String argument, including null, throws ClassCastException.
        val it = p1 as String
        binder.applyAttributes(textView, context, resolver)
        binder.applyText(textView, it)
        return Unit
    }
}
