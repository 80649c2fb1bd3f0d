/*
 * Holds an untyped, mutable list of items that callers fill directly.
 */
package lib.page.core

class PageItemList {
    val items = ArrayList<Any>()
}
