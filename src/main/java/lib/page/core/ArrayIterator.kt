/*
 * Iterates an array in index order, throwing NoSuchElementException once every element is
 * consumed.
 */
package lib.page.core

internal class ArrayIterator<out T>(
    private val array: Array<T>
) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Undoes the increment so the index stays at size; for size 2, a failed read of index 2
        // leaves index at 2, and hasNext stays false.
        index--
        throw NoSuchElementException(e.message)
    }
}
