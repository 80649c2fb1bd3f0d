/*
 * Click callback that dismisses the host's dialog, ignoring the clicked view.
 */
package lib.page.core

import android.view.View

class DismissOnClickLambda(
    val host: ExelbidNativeAdModule
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        host.dialog.dismissAllowingStateLoss()
    }
}
