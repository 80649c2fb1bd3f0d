package lib.page.core.util

import android.graphics.Typeface
import android.widget.TextView

object TextUtil {
    /** Sets the font family by name (e.g. "sans-serif-medium"), keeping the view's style. */
    @JvmStatic
    fun applyFont(view: TextView, family: String) {
        view.typeface = Typeface.create(family, view.typeface?.style ?: Typeface.NORMAL)
    }
}
