package lib.page.core

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale
import lib.page.core.util.CLog

/**
 * Reads delivery texts aloud with the device's TextToSpeech engine, in the current language. A
 * text asked for before the engine is ready is spoken once it is.
 */
class TtsManager private constructor(context: Context) : TextToSpeech.OnInitListener {
    private var ready = false
    private var pending: String? = null
    private val tts = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        CLog.d("TTS", "init $status")
        if (ready) {
            tts.language = Locale.getDefault()
            pending?.let { speak(it) }
            pending = null
        }
    }

    fun speak(text: String) {
        if (!ready) {
            pending = text
            return
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "delivery")
    }

    companion object {
        private var instance: TtsManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TtsManager =
            instance ?: TtsManager(AppContextHolder.getAppContext()).also { instance = it }
    }
}

/** The same reader under the name the pattern step uses. */
typealias TtsPlayer = TtsManager
