package lib.page.core

/**
 * A read-only map that answers a default for keys it does not hold (DefaultReadOnlyMap).
 */
interface ReadOnlyMap<K, V> : Map<K, V> {
    val map: Map<K, V>

    fun getOrImplicitDefault(key: K): V
}
