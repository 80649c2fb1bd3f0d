/*
 * Presents a FloatArray as a read-only random-access List of Float without copying. Later writes
 * to the array therefore show through the list.
 */
package lib.page.core

import java.util.RandomAccess

internal class FloatList(private val values: FloatArray) : AbstractList<Float>(), RandomAccess {
    override fun get(index: Int): Float = values[index]
    override val size: Int get() = values.size
    /**
     * Matching is by bit pattern, so NaN finds NaN, while 0.0f and -0.0f do not match each other.
     */
    override fun contains(element: Float): Boolean = values.any { it.toBits() == element.toBits() }
    override fun indexOf(element: Float): Int = values.indexOfFirst { it.toBits() == element.toBits() }
    override fun isEmpty(): Boolean = values.isEmpty()
    override fun lastIndexOf(element: Float): Int = values.indexOfLast { it.toBits() == element.toBits() }
}
