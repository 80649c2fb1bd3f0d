/*
 * Callback that takes a slider value in the model's resolved size unit, converts it to pixels with
 * the display metrics and stores it in the slider state's d.
 */
package lib.page.core

import android.util.DisplayMetrics
import com.yandex.div.core.view2.divs.widgets.DivSliderView
import com.yandex.div.internal.widget.slider.SliderView

class SliderValueAction(
    val sliderView: DivSliderView,
    val sliderState: SliderView.d,
    val divSliderMode: SliderModel,
    val resolver: ExpressionResolver,
    val displayMetrics: DisplayMetrics
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        sliderState.d = SizeUnits.Converter.toPx(value, divSliderMode.sizeUnit.resolve(resolver), displayMetrics)
        // Re-measuring picks up the new size, and the invalidate that follows redraws the view.
        sliderView.requestLayout()
        sliderView.invalidate()
    }

}
