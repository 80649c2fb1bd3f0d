/*
 * Reapplies a text view's line height whenever the observed value changes; the changed value
 * itself is ignored, and the height and fallback unit are both evaluated again, either possibly
 * null.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivLineHeightTextView

class LineHeightUpdater(
    private val binder: TextBinder,
    private val textView: DivLineHeightTextView,
    private val div: TextDiv,
    private val resolver: ExpressionEvaluator
) : LambdaBase(1), Transform1<Any, Unit> {
    override fun invoke(changed: Any) {
        val lineHeight = div.lineHeight?.evaluate(resolver)
        val fallbackUnit = div.fallbackUnit?.evaluate(resolver)
        binder.applyLineHeight(textView, lineHeight, fallbackUnit)
    }
}
