/*
 * Swaps a dialog's intro animation for its repeat animation the first time the intro loops. The
 * flag holder makes this happen once per dialog.
 */
package lib.page.core.ad.interstitial

import android.animation.Animator
import lib.page.core.AnimationCompositionFactory
import lib.page.core.FlagHolder

// On the first repeat, switches the view to the dialog's repeat animation
class AnimationRepeatListener(
    private val holder: FlagHolder,
    private val dialog: AdDialog
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {
        // The flag is cleared before the swap, so the repeat animation's own repeats do not load
        // it again.
        if (this.holder.value) {
            this.holder.value = false
            val context = this.dialog.requireContext()
            // The composition is loaded synchronously under a key derived from the resource id; if
            // no composition comes back, the current animation is simply replayed.
            AnimationCompositionFactory.fromRawResSync(
                context, this.dialog.repeatAnimation, AnimationCompositionFactory.rawResCacheKey(
                    context,
                    this.dialog.repeatAnimation
                )
            ).value?.also {
                this.dialog.binding.lotteAniField.setComposition(it)
            }
            this.dialog.binding.lotteAniField.playAnimation()
        }
    }
}
