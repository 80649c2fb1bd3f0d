/*
 * Suspending wrapper that calls showMoreMode with the position fixed at construction.
 */
package net.melsara.main

class PageSelectedShowMore(
    private val activity: MainActivity,
    private val position: Int,
) {
    suspend fun run() {
        activity.showMoreMode(position)
    }
}
