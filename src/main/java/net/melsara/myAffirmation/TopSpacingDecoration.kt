/*
 * Item decoration that sets only the top offset, so every item, including the first, gets the same
 * UiUtil.getPixel(12) gap above it.
 */
package net.melsara.myAffirmation

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.util.UiUtil

class TopSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.top = UiUtil.getPixel(12)
    }
}
