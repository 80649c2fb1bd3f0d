/*
 * Hands array joins and first-element reads to the Kotlin standard library, adapting a JVM
 * Function1 transform into a Kotlin lambda.
 */
package lib.page.core

object CollectionUtils2 {
    fun <T, A : Appendable> joinTo(
        array: Array<out T>,
        buffer: A,
        separator: CharSequence,
        prefix: CharSequence,
        postfix: CharSequence,
        limit: Int,
        truncated: CharSequence,
        transform: kotlin.jvm.functions.Function1<T, CharSequence>?,
    ): A = array.joinTo(buffer, separator, prefix, postfix, limit, truncated, transform?.let { f -> { f(it) } })

    /**
     * An empty array throws NoSuchElementException instead of returning null.
     */
    fun <T> first(array: Array<T>): T = array.first()
}
