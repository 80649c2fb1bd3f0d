/*
 * Declares a read-write value that also supplies an equivalence check between two values.
 */
package lib.page.core

interface MutableEquatableValue<T : Any> : ValueProvider<T>, MutableValue<T> {

    fun isEquivalent(before: T, after: T): Boolean

    override var value: T

}
