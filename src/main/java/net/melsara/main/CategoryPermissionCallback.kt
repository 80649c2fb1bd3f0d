/*
 * Callback run with a source string when a permission dialog closes: it first clears the
 * activity's dialog reference, and only for "category" does it launch the category screen, log the
 * click and retire the quote bubble.
 */
package net.melsara.main

import android.view.View
import lib.page.core.PrefsStore2
import lib.page.core.permissions.CommonPermissionBottomSheetDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import net.melsara.R

class CategoryPermissionCallback(
    private val activity: MainActivity,
    private val permissionDialog: CommonPermissionBottomSheetDialog
) : (String) -> Unit {
    override fun invoke(from: String) {
        activity.setPermissionDialog(null)
        if (from == "category") {
            CLog.e("JDI111 : $permissionDialog")
            PrefsStore2.setBoolean("ONETIME_CATEGORY_GUIDE_REQ", true)
            activity.categoryContract.launch(null)
            EventLogger.sendEventLog("click_btn_category")

            // A stored count below 4, for example 2, is raised to 4 and the bubble is hidden; a
            // count of 4 or more leaves the views unchanged.
            val cnt: Int = PrefsStore2.getInt(0, "MAIN_QUOTE_BUBBLE")
            if (cnt < 4) {
                PrefsStore2.setInt("MAIN_QUOTE_BUBBLE", 4)
                activity.binding.bubbleQuote.setVisibility(View.GONE)
                activity.binding.btnCategory.setImageResource(R.drawable.selector_category)
            }
        } else {
            CLog.i("JDI Dismiss Null : $permissionDialog")
        }
    }
}
