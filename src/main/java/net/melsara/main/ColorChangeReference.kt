/*
 * Function object that forwards each Int it receives to userChangeColor.
 */
package net.melsara.main

class ColorChangeReference(
    private val activity: MainActivity,
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        activity.userChangeColor(p1)
    }
}
