/*
 * When given false, stores themePos and themeColor under THEME_POS and THEME_COLOR and reloads
 * item text; for either value it then opens ThemeActivity.
 */
package net.melsara.main

import android.content.Intent
import lib.page.core.IntRef
import lib.page.core.PrefsStore2
import net.melsara.category.theme.ThemeActivity

class ThemeSelectionHandler(
    private val themePos: IntRef,
    private val themeColor: IntRef,
    private val activity: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (!p1) {
            // The IntRef elements are read at call time, so any change made to them before the
            // call is what gets saved.
            PrefsStore2.putInt("THEME_POS", themePos.element)
            PrefsStore2.putInt("THEME_COLOR", themeColor.element)
            activity.reLoadItemText()
        }
        val intent =
            Intent(
                activity,
                ThemeActivity::class.java
            )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
