/*
 * Finds the owner's path for its configured target and loads items there, returning the empty list
 * when no path is found.
 */
package lib.page.core

class ItemsLookupAction(
    val itemsOwner: ItemsOwner,
    val request: ItemsRequest,
    val options: ItemsOptions
) : () -> List<Items> {

    override fun invoke(): List<Items> {
        return itemsOwner.run {
            val path = itemsOwner.find(config.target)
            path?.let {
                config.service.loader.loadItems(it, request, options)
            }
        } ?: EmptyCollections.EMPTY_LIST
    }
}
