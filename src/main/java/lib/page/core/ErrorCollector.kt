/*
 * Collects errors and, after each addError, rebuilds one list holding baseErrors followed by
 * errors, then passes it to each listener in insertion order.
 */
package lib.page.core

import java.util.LinkedHashSet

public class ErrorCollector {
    private val listeners: MutableSet<Function2<List<Throwable>, List<Throwable>, Unit>> = LinkedHashSet()

    private val errors: MutableList<Throwable> = mutableListOf()
    private var baseErrors: List<Throwable> = emptyList()
    private val collected = mutableListOf<Throwable>()
    private val pendingErrors = mutableListOf<Throwable>()
    private var dirty = true

    fun addError(error: Throwable) {
        errors += error
        notifyListeners()
    }

    /**
     * Setting dirty to false first makes syncErrors rebuild on every call; with no listeners the
     * rebuild is skipped.
     */
    private fun notifyListeners() {
        dirty = false

        if (listeners.isEmpty()) return
        syncErrors()

        with(listeners.iterator()) {
            while (hasNext()) {
                // Every listener receives the same pendingErrors instance, not a copy, so its
                // contents change on the next addError.
                next().invoke(pendingErrors, collected)
            }
        }
    }

    private fun syncErrors() {
        if (dirty) return // up to date
        pendingErrors.clear()
        pendingErrors.addAll(baseErrors)
        pendingErrors.addAll(errors)
        dirty = true
    }
}
