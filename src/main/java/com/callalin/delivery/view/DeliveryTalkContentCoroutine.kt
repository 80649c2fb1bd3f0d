/*
 * Chains Lottie animations across the dialog items so each plays when the one before it ends, then
 * scrolls back to the top and shows the activity's scroll hint only while more content lies below.
 * The hint is hidden again about three seconds later. View work runs inside
 * withContext(Dispatchers.Main), while the delays run on the caller's context.
 */
package com.callalin.delivery.view

import android.animation.Animator
import android.view.View
import com.callalin.delivery.DeliveryOthersActivity
import com.callalin.delivery.databinding.ItemDialogAnimalBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun DeliveryTalkFragment.deliveryTalkContent() {
    delay(100L)
    withContext(Dispatchers.Main) {
        // Every element is cast to ItemDialogAnimalBinding, so viewArray must hold only those. The
        // last item gets no listener, and only item 0 is started directly. For example, with three
        // items, 0 starts 1 and 1 starts 2.
        for (i in viewArray.indices) {
            if (i < viewArray.size - 1) {
                // 현재 애니메이션이 끝나면 다음 항목의 애니메이션을 재생
                (viewArray[i] as ItemDialogAnimalBinding).lottieDialog.addAnimatorListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        try {
                            (viewArray[i + 1] as ItemDialogAnimalBinding).lottieDialog.playAnimation()
                        }catch (e:Exception) {

                        }
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }

                })
            }

            if (i == 0) {
                (viewArray[0] as ItemDialogAnimalBinding).lottieDialog.playAnimation()
            }
        }

        binding.layoutFunScroll.fullScroll(View.FOCUS_UP) //다시 맨 위로

        // The short pause lets the scroll settle before canScrollVertically(1) checks whether any
        // content remains below.
        delay(50L)
        if (!binding.layoutFunScroll.canScrollVertically(1)) {
            (activity as DeliveryOthersActivity).showScrollLottie(false) // 더 이상 스크롤 할 수 없으면 스크롤 애니메이션을 숨김
        } else {
            (activity as DeliveryOthersActivity).showScrollLottie(true)

        }
    }
    // This wait runs off the main thread and sets how long the hint stays visible.
    delay(2850L)

    withContext(Dispatchers.Main) {
        (activity as DeliveryOthersActivity).showScrollLottie(false) //애니메이션 종료
    }
}
