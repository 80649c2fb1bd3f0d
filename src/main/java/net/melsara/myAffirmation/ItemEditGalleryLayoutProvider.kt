/*
 * Maps every list item to the same item_edit_gallery layout, whatever the item is.
 */
package net.melsara.myAffirmation

import lib.page.core.ListItem
import net.melsara.R

object ItemEditGalleryLayoutProvider: Function1<ListItem, Int> {

    override operator fun invoke(item: ListItem) = R.layout.item_edit_gallery
}
