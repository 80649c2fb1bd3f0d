/*
 * Wraps a ValueSource of T in a single read-only property.
 */
package lib.page.core

class ValueWrapper<T>(val source: ValueSource<T>)
