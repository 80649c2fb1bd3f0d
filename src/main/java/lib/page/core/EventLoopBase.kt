/*
 * Tracks how many users hold this loop in a single Long, and keeps a lazily created FIFO queue of
 * unconfined tasks that processNextEvent runs one at a time.
 */
package lib.page.core

abstract class EventLoopBase : s80() {
    // Unconfined uses are counted in the upper 32 bits, shared uses in the lower bits.
    @JvmField
    var useCount: Long = 0L

    @JvmField
    var shared: Boolean = false

    @JvmField
    var unconfinedQueue: vd<ck0<*>>? = null

    fun decrementUseCount(unconfined: Boolean) {
        // For one unconfined use, useCount is 4294967296 (2^32); subtracting the same amount gives
        // 0, and shutdown runs only if a shared use was ever counted.
        useCount -= if (unconfined) 4294967296L else 1L
        if (useCount > 0L) {
            return
        }
        if (shared) {
            shutdown()
        }
    }

    fun dispatchUnconfined(task: ck0<*>) {
        var queue = unconfinedQueue
        if (queue == null) {
            queue = vd()
            unconfinedQueue = queue
        }
        queue.addLast(task)
    }

    fun incrementUseCount(unconfined: Boolean) {
        useCount = (if (unconfined) 4294967296L else 1L) + useCount
        // shared is never cleared here, so after one shared use, every later drop to zero calls
        // shutdown.
        if (!unconfined) {
            shared = true
        }
    }

    fun isUnconfinedLoopActive(): Boolean {
        return useCount >= 4294967296L
    }

    open fun processNextEvent(): Long {
        if (!processUnconfinedEvent()) {
            return Long.MAX_VALUE
        }
        return 0L
    }

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        val task = (if (queue.isEmpty()) null else queue.removeFirst()) as ck0<*>? ?: return false
        task.run()
        return true
    }

    final override fun limitedParallelism(parallelism: Int): s80 {
        aq.m(parallelism)
        return this
    }

    open fun shutdown() {}
}
