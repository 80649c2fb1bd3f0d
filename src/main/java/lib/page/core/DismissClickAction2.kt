/*
 * Click handler that dismisses the host's dialog, allowing state loss.
 */
package lib.page.core

import android.view.View

class DismissClickAction2(
    val host: InterstitialAdHost
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        host.getDialog().dismissAllowingStateLoss()
    }
}
