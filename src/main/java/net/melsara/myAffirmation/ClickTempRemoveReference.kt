/*
 * Function object that forwards a temporary-remove click on an item to the activity's
 * clickTempRemove.
 */
package net.melsara.myAffirmation

import net.melsara.data.AffirmationItem

class ClickTempRemoveReference(private val receiver: UserAffirmationActivity): Function1<AffirmationItem, Unit> {

    override operator fun invoke(value: AffirmationItem) = receiver.clickTempRemove(value)
}
