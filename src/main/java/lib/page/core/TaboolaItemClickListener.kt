/*
 * Native ad listener that logs each item click and forwards the keyset model to the owner's
 * dialog. It then returns whatever the base listener returns.
 */
package lib.page.core

import com.taboola.android.listeners.TBLNativeListener
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class TaboolaItemClickListener(
  val owner: TaboolaMrecController,
  val model: FirebaseOpenAdConfig.KeysetModel,
) : TBLNativeListener() {
  override fun onItemClick(itemId: String?, itemName: String?, sectionName: String?, isOrganic: Boolean, extra: String?): Boolean {
    CLog.v("Taboola | onItemClick | isOrganic = $isOrganic")
    owner.dialog.onClick(model)
    return super.onItemClick(itemId, itemName, sectionName, isOrganic, extra)
  }
}
