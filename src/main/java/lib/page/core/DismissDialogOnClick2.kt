/*
 * Click handler that dismisses the host's dialog, allowing state loss.
 */
package lib.page.core

import android.view.View

internal class DismissDialogOnClick2(
  val host: PubnativeBannerController,
): Function1<View, Unit> {
  override fun invoke(it: View) {
    host.dialog.dismissAllowingStateLoss()
  }
}
