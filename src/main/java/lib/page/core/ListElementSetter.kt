package lib.page.core

// Replaces the element at [index] with [value]
class ListElementSetter(val index: Int, val value: Any?) : (MutableList<Any?>) -> Unit {
    /**
     * Throws IndexOutOfBoundsException when index is outside the list's current bounds.
     */
    override fun invoke(list: MutableList<Any?>) {
        list[index] = value
    }
}
