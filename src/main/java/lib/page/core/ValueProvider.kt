/*
 * A ValueStream that also exposes its current value directly.
 */
package lib.page.core

interface ValueProvider<T> : ValueStream<T> {
    val value: T
}
