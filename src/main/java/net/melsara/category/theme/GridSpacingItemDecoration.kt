/*
 * Sets the gaps around each cell of a RecyclerView grid and mirrors the horizontal gaps when
 * AppConfig's locale language is Arabic or Hebrew ("ar" or "iw"). getItemOffsets finds a cell's
 * column from its adapter position modulo spanCount. It splits the horizontal spacing by column
 * and adds top spacing from the second row onward.
 */
package net.melsara.category.theme

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.AppConfig

class GridSpacingItemDecoration(var spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // RecyclerView returns NO_POSITION (-1) for a view with no adapter position, such as one
        // being removed; the else branch below handles that case.
        val position = parent.getChildAdapterPosition(view)
        val layoutDirection = ViewCompat.getLayoutDirection(view)

        if (position >= 0) {
            val column = position % spanCount
            // With two columns, each cell puts half the spacing on the side facing the other
            // column. For example, with spacing 20 in a left-to-right locale, column 0 gets
            // right=10 and column 1 gets left=10.
            if (spanCount == 2) {
                if (AppConfig.mConstants.locale.language == "ar" || AppConfig.mConstants.locale.language == "iw"){
                    if(column == 0){
                        outRect.left = spacing / 2
                    }else {
                        outRect.right = spacing / 2
                    }
                }else{
                    if(column == 0){
                        outRect.right = spacing / 2
                    }else{
                        outRect.left = spacing / 2
                    }
                }

            } else {

                // With more columns, the first and last columns put the full spacing on their
                // inner side and middle columns put half on each side. For example, with spanCount
                // 3 and spacing 20 in a left-to-right locale, column 0 gets right=20, column 1
                // gets 10 and 10, and column 2 gets left=20. The right-to-left branch swaps these
                // sides.
                if (AppConfig.mConstants.locale.language == "ar" || AppConfig.mConstants.locale.language == "iw") {

                    if(column == 0){
                        outRect.left = spacing
                    }else{
                        if(column == spanCount - 1){
                            outRect.right= spacing
                        }else{
                            outRect.left = spacing / 2
                            outRect.right = spacing / 2
                        }

                    }
                } else {
                    if(column == 0){
                        outRect.right = spacing
                    }else{
                        if(column == spanCount - 1){
                            outRect.left= spacing
                        }else{
                            outRect.left = spacing / 2
                            outRect.right = spacing / 2
                        }

                    }
                }

            }

            // Positions 0 to spanCount-1 form the first row and get no top gap.
            if (position >= spanCount) {
                outRect.top = spacing
            }

        } else {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
