/*
 * Click callback that dismisses the owner's dialog, tolerating loss of saved state.
 */
package lib.page.core

import android.view.View

class DismissOnClick(owner: PangleNativeAdModule) : (View) -> Unit {
    override fun invoke(view: View) {
        owner.dialog.dismissAllowingStateLoss()
    }

    val owner: PangleNativeAdModule = owner

}
