/*
 * Returns the same fixed list of items each time it is invoked.
 */
package lib.page.core

class ItemsProvider(val items: List<ListItem>) : Function0<Any> {
    override operator fun invoke(): Any {
        return items
    }
}
