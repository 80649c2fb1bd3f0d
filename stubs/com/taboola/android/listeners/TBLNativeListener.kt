// Stand-in for the Taboola SDK's native listener (the SDK is not served).
package com.taboola.android.listeners

abstract class TBLNativeListener {
    /** True when the app handled the click itself. */
    open fun onItemClick(itemId: String?, itemName: String?, sectionName: String?, isOrganic: Boolean, extra: String?): Boolean = false
}
