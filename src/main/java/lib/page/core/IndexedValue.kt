/*
 * Immutable pair of a value and its integer index, with data-class equality and copy.
 */
package lib.page.core

data class IndexedValue<out T>(val index: Int, val value: T)
