/*
 * Click listener whose only effect is logging "click_user_filter_goal".
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickFilterGoal : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_user_filter_goal")
    }
}
