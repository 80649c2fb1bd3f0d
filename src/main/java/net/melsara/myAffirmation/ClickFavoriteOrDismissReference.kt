/*
 * Wraps the activity as a two-argument function, so a favorite or dismiss tap on an item is
 * forwarded to its clickFavoriteOrDismiss.
 */
package net.melsara.myAffirmation

import net.melsara.data.AffirmationItem

class ClickFavoriteOrDismissReference(private val receiver: UserAffirmationActivity): Function2<AffirmationItem, Boolean, Unit> {

    override operator fun invoke(value: AffirmationItem, isFavorite: Boolean) {
        receiver.clickFavoriteOrDismiss(value, isFavorite)
    }
}
