/*
 * Iterates the values of a SparseArrayCompat by position, from 0 to size minus 1, ignoring keys.
 */
package lib.page.core

import androidx.collection.SparseArrayCompat

internal class SparseArrayIterator<out T>(
    private val array: SparseArrayCompat<T>
) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = array.size() > index

    override fun next(): T = array.valueAt(index++)
}
