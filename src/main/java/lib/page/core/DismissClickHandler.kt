/*
 * Click callback that dismisses the given dialog, whichever view was clicked.
 */
package lib.page.core

import android.view.View
import lib.page.core.util.BaseCoreDialog

class DismissClickHandler(private val dialog: BaseCoreDialog): (View) -> Unit {
    override fun invoke(v: View) {
        dialog.dismiss()
    }
}
