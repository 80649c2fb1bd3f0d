/*
 * Supplies the histogram reporter from a Div2View's component, looking it up again on every invoke
 * call.
 */
package lib.page.core

import com.yandex.div.core.view2.Div2View

class HistogramReporterProvider(
    private val div2View: Div2View
) : ResultProvider<HistogramReporter> {
    override fun invoke(): HistogramReporter {
        return div2View.div2Component.histogramReporter
    }
}
