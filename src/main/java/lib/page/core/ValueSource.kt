package lib.page.core

/** Something that hands out values of type T. */
fun interface ValueSource<T> {
    fun get(): T
}
