/*
 * Logs the text on every click, then hands it to TtsManager's shared instance. Unlike
 * FunTtsClickListener, no animation is played.
 */
package com.callalin.delivery.view

import android.view.View
import lib.page.core.TtsManager
import lib.page.core.util.CLog

class TtsSpeakClickListener(val ttsText: String) : Function1<View, Unit> {
    override fun invoke(it: View) {
        CLog.d("JDOE", "ttsMainContent $ttsText")

        // Empty text is not spoken.
        if (ttsText.isNotEmpty()) {
            CLog.d("JDOE", "실행됨 tts")
            TtsManager.getInstance().speak(ttsText)
        }
    }
}
