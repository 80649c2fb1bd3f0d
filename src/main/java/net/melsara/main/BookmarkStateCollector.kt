/*
 * Mirrors a bookmark state onto the dismiss and favorite buttons and the bookmark animation, and
 * can fade the favorite button out first.
 */
package net.melsara.main

import android.view.View
import lib.page.core.IndexedRunnable

class BookmarkStateCollector(
    private val activity: MainActivity,
) {
    fun collect(s: IndexedValue<MainViewModel.BookmarkState>) {
        // A null bookmark leaves both buttons unselected, sets progress 0 and hides the animation
        // through the last branch.
        val bookmark = s.value.bookmark
        activity.binding.btnDismiss.isSelected = (bookmark?.isVisible == false)
        activity.binding.btnFavorite.isSelected = (bookmark?.isFavorite == true)
        if (bookmark?.isFavorite == true) {
            activity.binding.lottieBookmark.progress = 1f
        } else {
            activity.binding.lottieBookmark.progress = 0f
        }
        val needsAnimation = bookmark?.isFavorite==true
        // The fade runs only when the state asks for it, the bookmark is a favorite and animations
        // are enabled; a favorite without those keeps progress 1 and skips both branches.
        if (s.value.animate && needsAnimation && activity.getAnimationEnable()) {
            activity.binding.btnFavorite.animate()
                .alpha(0f)
                .setDuration(100)
                .withEndAction(IndexedRunnable(activity.binding.lottieBookmark, 29))
                .start()
        } else if (!needsAnimation) {
            activity.binding.lottieBookmark.visibility = View.INVISIBLE
            activity.binding.btnFavorite.isSelected = false
            activity.binding.btnFavorite.alpha = 1f
        }
    }
}
