/*
 * On click, speaks ttsText through TtsManager and starts the fragment's Lottie animation alongside
 * it. Empty text skips both.
 */
package com.callalin.delivery.view

import android.view.View
import com.callalin.delivery.databinding.FragmentDeliveryFunBinding
import lib.page.core.TtsManager
import lib.page.core.util.CLog

/**
 * As a Function1<View, Unit>, an instance can stand in for a (View) -> Unit click lambda.
 */
class FunTtsClickListener(val ttsText: String, val binding: FragmentDeliveryFunBinding) : Function1<View, Unit> {
    override fun invoke(it: View) {
        CLog.d("JDOE", "ttsMainContent ${ttsText}")

        if (!ttsText.isNullOrEmpty()) {
            CLog.d("JDOE", "실행됨 tts")
            TtsManager.getInstance().speak(ttsText)
            binding.lottieDelivery.playAnimation()
        }
    }
}
