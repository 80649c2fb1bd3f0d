/*
 * Function object that forwards an item click to the activity's clickItem and returns its result.
 */
package net.melsara.myAffirmation

import net.melsara.data.AffirmationItem

class ClickItemReference(private val receiver: UserAffirmationActivity): Function1<AffirmationItem, Unit> {

    override operator fun invoke(value: AffirmationItem) = receiver.clickItem(value)


}
