/*
 * Function object that forwards each Int it receives to userChangeBgColor.
 */
package net.melsara.main

class BgColorChangeReference(
    private val activity: MainActivity,
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        activity.userChangeBgColor(p1)
    }
}
