/*
 * Holds the latest error and warning lists for a Div2View and republishes a summary ErrorState to
 * subscribers. collectorAction replaces both lists wholesale and then assigns state, whose setter
 * notifies every entry of listeners in insertion order.
 */
package lib.page.core

import com.yandex.div.core.view2.Div2View

class ErrorLogState(
    val parent: ViewModel2,
    val view: Div2View,
) {
    val errors: ArrayList<Throwable> = arrayListOf()
    val warnings: ArrayList<Throwable> = arrayListOf()

    /**
     * Counts cover every entry, but details list only the last 25 messages; for example, 30 errors
     * give errorCount 30 and details for errors 6 to 30.
     */
    val collectorAction: (List<Throwable>, List<Throwable>) -> Unit = { errors, warnings ->
        this.errors.clear()
        this.errors.addAll(errors.toList())
        this.warnings.clear()
        this.warnings.addAll(warnings.toList())
        state = state.copy(
            errorCount = this.errors.size,
            warningCount = this.warnings.size,
            errorDetails = "Last 25 errors:\n" + this.errors.takeLast(25).joinToString("\n") { " - ${it.message}" },
            warningDetails = "Last 25 warnings:\n" + this.warnings.takeLast(25).joinToString("\n") { " - ${it.message}" },
        )
    }
    val listeners: LinkedHashSet<Transform1<ErrorState, Unit>> = linkedSetOf()
    var listener: ErrorListener? = null

    var state: ErrorState = ErrorState()
        /**
         * Only code in this class can publish a new state.
         */
        private set(newState) {
            field = newState
            listeners.forEach { listener ->
                listener.invoke(newState)
            }
        }


}
