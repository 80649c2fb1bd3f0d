/*
 * Click listener that only logs "click_user_filter_affirmation" through EventLogger.
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickFilterAffirmation : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_user_filter_affirmation")
    }
}
