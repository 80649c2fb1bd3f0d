/*
 * When given false, saves ref.element as the theme and reloads item text; for either value it then
 * opens ThemeActivity.
 */
package net.melsara.main

import android.content.Intent
import lib.page.core.PrefsStore2
import lib.page.core.ValueRef
import net.melsara.category.theme.ThemeActivity

class ThemeOpenHandler(
    private val ref: ValueRef,
    private val activity: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (!p1) {
            PrefsStore2.saveTheme(ref.element)
            activity.reLoadItemText()
        }
        val intent = Intent(
            activity,
            ThemeActivity::class.java
        )
        // Reorder-to-front brings an existing ThemeActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
