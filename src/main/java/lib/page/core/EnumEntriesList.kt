/*
 * A read-only list over an enum's values array. contains and indexOf run in constant time by
 * looking up the element's ordinal, and they compare by identity, so a value whose ordinal slot
 * holds another constant is treated as absent.
 */
package lib.page.core

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntryCollection<T>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean {
        // Check identity
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) === element
    }

    override fun get(index: Int): T {
        checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        if (entries.getOrNull(ordinal) !== element) return -1
        return ordinal
    }

    /**
     * Each constant appears once, so its last index is its first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
