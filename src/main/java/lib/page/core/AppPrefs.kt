package lib.page.core

/**
 * The category screen's settings: orderItem is the display order, "normal" or "ranom" (the
 * spelling the callers compare with). store.prefs is the key/value store they are kept in.
 */
object AppPrefs {
    private const val KEY_ORDER_ITEM = "key_order_item"

    val store get() = this
    val prefs get() = PrefsStore

    fun getString(key: String): String? = PrefsStore.getString(key, null)

    var orderItem: String
        get() = PrefsStore.getString(KEY_ORDER_ITEM, "ranom")
        set(value) = PrefsStore.putString(KEY_ORDER_ITEM, value)
}
