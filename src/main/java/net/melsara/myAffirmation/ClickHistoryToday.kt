/*
 * Click listener whose only effect is logging "click_setting_history_today".
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickHistoryToday : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_setting_history_today")
    }
}
