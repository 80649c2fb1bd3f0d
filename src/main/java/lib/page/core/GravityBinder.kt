/*
 * Callback that evaluates the wrap layout's horizontal and vertical alignment expressions and
 * applies their combined gravity to the layout; its argument is ignored.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivWrapLayout

class GravityBinder(
    val divWrapData: WrapLayoutData,
    val resolver: ExpressionResolver,
    val layout: DivWrapLayout
): Function1<Any, Unit> {
    override fun invoke(ignored: Any) {
        val alignmentHorizontal = divWrapData.alignmentHorizontal.evaluate(resolver)
        val alignmentVertical = divWrapData.alignmentVertical.evaluate(resolver)
        layout.setGravity(GravityUtils.toGravity(alignmentHorizontal, alignmentVertical))
    }
}
