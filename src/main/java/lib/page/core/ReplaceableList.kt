/*
 * An Iterable with a size, indexed get and indexed replace; it has no add or remove.
 */
package lib.page.core

abstract class ReplaceableList<T>() :
    Iterable<T> {
    abstract override fun iterator(): Iterator<T>
    abstract fun getSize(): Int
    abstract operator fun get(i: Int): T
    abstract operator fun set(i: Int, t: T)
}
