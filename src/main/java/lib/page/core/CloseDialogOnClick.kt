/*
 * Click handler that dismisses the SheetHost's dialog, even after its state is saved.
 */
package lib.page.core

import android.view.View
import kotlin.jvm.internal.Lambda

class CloseDialogOnClick(
    private val dialogOwner: SheetHost
) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        dialogOwner.dialog.dismissAllowingStateLoss()
    }
}
