/*
 * Function object that forwards each Float it receives to setTextSize unchanged.
 */
package net.melsara.main

class TextSizeReference(
    private val activity: MainActivity,
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        activity.setTextSize(p1)
    }
}
