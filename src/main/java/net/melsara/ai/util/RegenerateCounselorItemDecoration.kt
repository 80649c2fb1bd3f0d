/*
 * Insets a RecyclerView row at its ends: 12dp left of the first item, 20dp right of the last, none
 * between items; a lone item gets both.
 */
package net.melsara.ai.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class RegenerateCounselorItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)

        // Items without an adapter position, such as ones being removed, get no offsets set here.
        if (position == RecyclerView.NO_POSITION) return

        if (position == 0) {
            outRect.left = dpToPx(12f, view.context).roundToInt()
        } else {
            outRect.left = 0
        }

        if (position == state.itemCount - 1) {
            outRect.right = dpToPx(20f, view.context).roundToInt()
        } else {
            outRect.right = 0
        }
    }
}
