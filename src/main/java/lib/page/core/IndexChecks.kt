package lib.page.core

/** Throws IndexOutOfBoundsException unless index is in 0 until size (EnumEntriesList). */
internal fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) throw IndexOutOfBoundsException("index: $index, size: $size")
}
