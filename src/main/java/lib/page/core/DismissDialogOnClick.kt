/*
 * Click handler that dismisses the PangleMrecFullAd's dialog, even after its state is saved.
 */
package lib.page.core

import android.view.View
import kotlin.jvm.internal.Lambda

class DismissDialogOnClick(
    private val dialogHost: PangleMrecFullAd
) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        dialogHost.dialog.dismissAllowingStateLoss()
    }
}
