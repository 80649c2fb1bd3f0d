package lib.page.core

/** Validator of a resolved value. */
fun interface c15<T> {
    fun a(value: T): Boolean
}
