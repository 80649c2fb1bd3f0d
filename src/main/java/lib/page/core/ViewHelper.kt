package lib.page.core

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

/** Shared styles of the delivery selection dialog's rows. */
object ViewHelper {
    /** A section header: bold text. */
    @JvmStatic
    fun styleView(view: TextView) {
        view.setTypeface(view.typeface, Typeface.BOLD)
    }

    /** A selectable row: the whole row takes the tap, its label reads as normal text. */
    @JvmStatic
    fun styleItem(root: View, textField: TextView) {
        root.isClickable = true
        textField.setTypeface(textField.typeface, Typeface.NORMAL)
    }
}
