package lib.page.core

/**
 * Where a swipe on the main screen goes: TOP (pulled down at the top) to the previous item,
 * BOTTOM to the next one. PREVIOUS is TOP under the name the pager uses.
 */
enum class SwipeDirection {
    TOP,
    BOTTOM;

    companion object {
        @JvmField
        val PREVIOUS = TOP
    }
}
