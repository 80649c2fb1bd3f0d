package lib.page.core

/**
 * Null and empty inputs come back as the same reference, not a copy.
 */
object CollectionUtils {

    /**
     * Adds [collection] to [collection1] when it already is a [LinkedHashSet], otherwise returns a new
     * [LinkedHashSet] holding both. An empty [collection] returns [collection1] unchanged.
     */
    @JvmStatic
    fun <T> union(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
        if (collection.isEmpty()) {
            return collection1
        }

        if (collection1 == null) {
            return collection
        }

        // A LinkedHashSet argument is changed in place, so anyone holding it sees the added
        // elements and keeps insertion order.
        if (collection1 is LinkedHashSet) {
            collection1.addAll(collection)
            return collection1
        } else {
            val ret = LinkedHashSet(collection1)
            ret.addAll(collection)
            return ret
        }
    }

    /**
     * Keeps the non-null elements that are not [Value.Defaults.DEFAULT].
     */
    @JvmStatic
    fun filterNotDefault(list: ArrayList<*>): CompactList<Any?> {
        val result = CompactList<Any?>()
        list.forEach {
            if (it != null) {
                // Every non-null element must be a Value; any other type throws
                // ClassCastException.
                val v = it as Value?
                if (v !== Value.Defaults.DEFAULT) {
                    result.add(it)
                }

            }
        }
        return result
    }

}
