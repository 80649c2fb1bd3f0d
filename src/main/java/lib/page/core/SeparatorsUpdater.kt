package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivWrapLayout

internal class SeparatorsUpdater(
    private val div: ContainerDiv.Separator,
    private val resolver: ExpressionResolver,
    private val layout: DivWrapLayout,
    private val separatorsCalculator: SeparatorsCalculator,
    private val parentResolver: ExpressionResolver
) : Transform1<Any, Unit> {

    /**
     * The argument is ignored; any change triggers a fresh calculation using resolver, not
     * parentResolver.
     */
    override fun invoke(it: Any) {
        val showSeparators = separatorsCalculator.calculate(div, resolver)
        layout.showSeparators = showSeparators
    }
}
