/*
 * Declares ValueHolder with T covariant (out), adding no members.
 */
package lib.page.core

interface ReadableValue<out T> : ValueHolder<T>
