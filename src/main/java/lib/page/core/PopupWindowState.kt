/*
 * Tracks whether a popup is showing and its cancellation handle.
 */
package lib.page.core

class PopupWindowState(
    val popupWindow: DivPopupWindow,
    div: DivItem
) {
    var isShowing = false
    var callback: Cancellation.Handle? = null
}
