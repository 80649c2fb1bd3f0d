package com.callalin.delivery.view

import android.view.View
import lib.page.core.jn4
import lib.page.core.pt3
import lib.page.core.util.CLog

class TtsSpeakClickListener(val ttsText: pt3<String>) : Function1<View, Unit> {
    override fun invoke(it: View) {
        CLog.d("JDOE", "ttsMainContent ${ttsText.b}")

        // Null or empty text skips the jn4 call.
        if (!ttsText.b.isNullOrEmpty()) {
            CLog.d("JDOE", "실행됨 tts")
            jn4.a().c(ttsText.b)
        }
    }
}
