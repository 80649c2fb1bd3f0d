/*
 * Flattens a sequence lazily: each source element is transformed, turned into an inner iterator by
 * the factory, and that iterator's elements are emitted in order.
 */
package lib.page.core

internal class MappedSequence<T, R, E>(
    private val source: Sequence<T>,
    private val transformer: (T) -> R,
    private val iteratorFactory: (R) -> Iterator<E>
) : Sequence<E> {

    override fun iterator(): Iterator<E> = object : Iterator<E> {

        private val sourceIterator: Iterator<T> = source.iterator()
        private var currentIterator: Iterator<E>? = null

        // Advances to the next inner iterator that still has elements
        private fun moveToNext(): Boolean {
            // An exhausted inner iterator is dropped, and takeIf skips empty ones, so
            // currentIterator is non-null only while it still has an element.
            if (currentIterator?.hasNext() == false)
                currentIterator = null

            while (currentIterator == null) {
                if (!sourceIterator.hasNext())
                    return false
                else
                    currentIterator = iteratorFactory(transformer(sourceIterator.next())).takeIf { it.hasNext() }
            }
            return true
        }

        // Repeated calls consume nothing, because moveToNext only advances past an exhausted
        // iterator.
        override fun hasNext(): Boolean = moveToNext()

        override fun next(): E {
            if (!moveToNext()) throw NoSuchElementException()
            return currentIterator!!.next()
        }
    }
}
