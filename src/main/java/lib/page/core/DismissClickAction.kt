/*
 * Click callback that dismisses the owner's dialog, allowing state loss.
 */
package lib.page.core

import android.view.View

class DismissClickAction(private val owner: BannerEventHandler) : Function1<View, Unit> {
    override fun invoke(v: View) {
        owner.dialog.dismissAllowingStateLoss()
    }
}
