/*
 * Click handler that dismisses the host's sheet fragment, allowing state loss.
 */
package lib.page.core

import android.view.View

internal class DismissSheetAction(
    private val sheetHost: SheetHost,
) : (View) -> Unit {
    override fun invoke(view: View) {
        sheetHost.sheetFragment().dismissAllowingStateLoss()
    }
}
