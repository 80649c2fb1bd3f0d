/*
 * Callback that ignores its argument and, each time it runs, rebuilds the slider's secondary thumb
 * drawable from the spec, using the resolver and the slider's current display metrics.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivSliderView

class SliderThumbUpdater(
    private val owner: SliderBinder,
    private val slider: DivSliderView,
    private val resolver: ExpressionResolver,
    private val thumbSource: DrawableSpec
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        val displayMetrics = slider.resources.displayMetrics
        slider.thumbSecondaryDrawable = toDrawable(thumbSource, displayMetrics, resolver)
    }
}
