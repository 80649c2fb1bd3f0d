/*
 * Wraps a map with a fallback function, and equality, hashing and printing all go to the wrapped
 * map alone.
 */
package lib.page.core

class DefaultReadOnlyMap<K, V>(
    override val map: Map<K, V>,
    private val default: (key: K) -> V
) : ReadOnlyMap<K, V>, Map<K, V> by map {

    @Suppress("UNCHECKED_CAST")
    override fun getOrImplicitDefault(key: K): V {
        // A stored null stays null; only an absent key calls default, e.g. missing key k returns
        // default(k).
        return map[key] ?: if (!map.containsKey(key)) default(key) else null as V
    }

    override fun equals(other: Any?): Boolean = map == other
    override fun hashCode(): Int = map.hashCode()
    override fun toString(): String = map.toString()
}
