/*
 * Sets the background image and slider thumb from the two given resource ids, then reloads item
 * text.
 */
package net.melsara.main

class ThemeImageApplier(
    private val activity: MainActivity,
    private val imageRes: Int,
    private val thumbRes: Int,
) {
    fun apply() {
        activity.binding.image.setImageResource(imageRes)
        activity.binding.bgSliderThumb.setBackgroundResource(thumbRes)
        activity.reLoadItemText()
    }
}
