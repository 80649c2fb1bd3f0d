/*
 * Recomputes a slider's range bounds in pixels whenever the size unit changes, then requests
 * layout and invalidates the view so that the new bounds are shown.
 */
package lib.page.core

import android.util.DisplayMetrics
import com.yandex.div.core.view2.divs.widgets.DivSliderView
import com.yandex.div.internal.widget.slider.SliderView

class SliderRangeUpdater(
    private val view: DivSliderView,
    private val minValue: Expression<Long>?,
    private val maxValue: Expression<Long>?,
    private val range: SliderView.d,
    private val resolver: ExpressionEvaluator,
    private val metrics: DisplayMetrics
) : LambdaBase(1), Transform1<DivSizeUnit, Unit> {
    override fun invoke(unit: DivSizeUnit) {
        // Each bound is converted only when its expression exists, so a missing bound keeps its
        // earlier pixel value.
        minValue?.let { expr ->
            range.c = SizeUnitConverter.toPixels(expr.evaluate(resolver).toLong(), unit, metrics)
        }
        // The maximum follows the same steps as the minimum and uses the same unit and metrics.
        maxValue?.let { expr ->
            range.d = SizeUnitConverter.toPixels(expr.evaluate(resolver).toLong(), unit, metrics)
        }
        view.requestLayout()
        view.invalidate()
    }
}
