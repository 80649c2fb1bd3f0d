package lib.page.core

/** Collection helpers of this core. */
object CollectionUtils2 {
    fun <T> first(array: Array<T>): T = array.first()
}
