package lib.page.core

/** The expected type of a resolved field value. */
fun interface xu4<T> {
    fun b(value: Any): Boolean
}
