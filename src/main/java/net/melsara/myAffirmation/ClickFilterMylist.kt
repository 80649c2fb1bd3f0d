/*
 * Click listener whose only effect is logging "click_user_filter_mylist".
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickFilterMylist : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_user_filter_mylist")
    }
}
