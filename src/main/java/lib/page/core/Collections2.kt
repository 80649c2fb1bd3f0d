package lib.page.core

/** Null-safe list helpers: a null list reads as empty. */
object Collections2 {
    @JvmStatic
    fun <T> getOrNull(index: Int, list: List<T>?): T? = list?.getOrNull(index)

    @JvmStatic
    fun <T> firstOrNull(list: List<T>?): T? = list?.firstOrNull()

    @JvmStatic
    fun <T> toMutableList(items: Collection<T>?): MutableList<T> = items?.toMutableList() ?: mutableListOf()
}
