/*
 * Drives the main screen's slide-to-unlock control. A press shows the slide field with either a
 * plain count text or a Lottie animation. Each slide step records in two RewardEarnedHolder
 * objects whether the thumb passed the threshold. On release, finishOnRelease as set by the last
 * step decides between saving a bookmark and closing the activity, or snapping the slider back.
 */
package net.melsara.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import com.airbnb.lottie.LottieComposition

import lib.page.core.Collections2
import lib.page.core.DpConverter
import lib.page.core.Holder
import lib.page.core.PrefsStore2
import lib.page.core.RewardEarnedHolder
import lib.page.core.SlideListener
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.page.core.util.EventLogger

import net.melsara.databinding.ActivityMainBinding

class SlideStateListener(
    val binding: ActivityMainBinding,
    val activity: MainActivity,
    val holder: Holder<LottieComposition?>,
    val finishOnRelease: RewardEarnedHolder,
    val thumbPastThreshold: RewardEarnedHolder
) : SlideListener {
    override fun onSlide(slider: SlideLayout, percent: Float) {
        // Only values strictly above 0.7 count: 0.7 leaves both flags false, while 0.71 sets them
        // true.
        val finish = percent > 0.7
        finishOnRelease.value = finish
        thumbPastThreshold.value = finish
    }

    override fun onRelease(slider: SlideLayout) {
        // The overlay is hidden and the animation cancelled on every release, whatever the
        // outcome.
        binding.sliderThumb.isPressed = false
        activity.binding.fieldSlide.visibility = View.GONE
        activity.binding.fieldToday.visibility = View.GONE
        activity.binding.textCurrent.visibility = View.GONE
        activity.binding.lottieSlide.visibility = View.GONE
        activity.binding.lottieSlide.cancelAnimation()
        if (finishOnRelease.value) {
            EventLogger.sendEventLog("finish_main_slide")
            val currentItem = Collections2.getOrNull(
                activity.binding.viewpager.currentItem,
                activity.pagerAdapter.asyncListDiffer.currentList
            )
            // A bookmark is saved for the current pager item only when the lookup yields an item,
            // and this happens before the activity finishes.
            if (currentItem != null) {
                activity.viewModel.saveNextBookMark(currentItem)
            }

            // 閾値を超えてスライドした場合は終了
            activity.finish()
        } else {
            // 閾値を超えなかったら元の位置に戻す
            slider.reset()
        }
    }

    override fun onPress(slider: SlideLayout) {
        binding.sliderThumb.isPressed = true
        activity.binding.fieldSlide.visibility = View.VISIBLE

        // Without animation enabled or a loaded composition, only the count text appears.
        if (!activity.getAnimationEnable() || holder.value == null) {
            activity.binding.textCurrent.also {
                it.text = "+" + PrefsStore2.getInt(0, "KEY_LEAREND_UNTILL")
                it.visibility = View.VISIBLE
            }
            return
        }

        // The composition is set only once and later presses reuse it; the early return above
        // keeps holder.value non-null here.
        if (activity.binding.lottieSlide.composition == null) {
            activity.binding.lottieSlide.setComposition(holder.value!!)
        }
        activity.binding.lottieSlide.visibility = View.VISIBLE

        activity.binding.lottieSlide.progress = 0f
        activity.binding.lottieSlide.playAnimation()
        // The count text rises from 30 dp below into place while fading in, both over 500 ms.
        val translate = ObjectAnimator.ofFloat(
            activity.binding.textCurrent,
            "translationY",
            DpConverter.dpToPx(30).toFloat(),
            0f
        ).setDuration(500)
        val fadeIn = ObjectAnimator.ofFloat(
            activity.binding.textCurrent,
            View.ALPHA,
            0f,
            1f
        ).setDuration(500)
        val together = AnimatorSet()
        together.play(translate).with(fadeIn)
        AnimatorSet().apply { play(together) }.start()

    }

}
