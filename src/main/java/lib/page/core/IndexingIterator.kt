/*
 * Wraps an iterator so that each element comes paired with its zero-based position.
 */
package lib.page.core

class IndexingIterator<T>(iterator: Iterator<T>) : kotlin.collections.Iterator<IndexedValue<T>> {
    private val iterator = iterator
    private var index = 0
    override operator fun hasNext(): kotlin.Boolean {
        return iterator.hasNext()
    }

    override fun next(): IndexedValue<T> {
        val current = index
        index = current + 1
        // After Int.MAX_VALUE elements the counter wraps negative, and that case throws instead of
        // handing out a negative index.
        if (current < 0) throw ArithmeticException("Index overflow")
        return IndexedValue(current, iterator.next())
    }
}
