/*
 * Receives a drag state change, where the previous state may be null.
 */
package lib.page.core

fun interface ChangeCallback {
    fun onChanged(oldVal: ViewDragState?, newVal: ViewDragState)
}
