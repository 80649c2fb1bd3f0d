/*
 * Click listener whose only effect is logging "click_user_filter_quote".
 */
package net.melsara.myAffirmation

import android.view.View
import lib.page.core.util.EventLogger

object ClickFilterQuote : (View) -> Unit {
    override fun invoke(it: View) {
        EventLogger.sendEventLog("click_user_filter_quote")
    }
}
