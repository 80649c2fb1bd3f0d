/*
 * Function object that forwards a more-button click on an item to the activity's clickMoreBtn.
 */
package net.melsara.myAffirmation

import net.melsara.data.AffirmationItem

class ClickMoreBtnReference(private val receiver: UserAffirmationActivity): Function1<AffirmationItem, Unit> {

    override operator fun invoke(value: AffirmationItem) {
        receiver.clickMoreBtn(value)
    }
}
