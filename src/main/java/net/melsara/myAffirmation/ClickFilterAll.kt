/*
 * Click listener whose only effect is logging "click_user_filter_all".
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickFilterAll : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_user_filter_all")
    }
}
