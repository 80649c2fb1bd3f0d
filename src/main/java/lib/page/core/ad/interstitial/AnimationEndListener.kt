/*
 * Shows the dialog's ad in its ad layout when the single intro pass of a preloaded dialog ends;
 * the other animator events do nothing.
 */
package lib.page.core.ad.interstitial

import android.animation.Animator

class AnimationEndListener(
    private val dialog: AdDialog
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        this.dialog.adModule?.showAd(this.dialog.binding.adLayout)

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
