package net.melsara.ai.util

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Keeps a question box and its view model's question in step: what is typed goes to [onTyped]; a
 * question the model sets itself (a picked or restored one) is shown. The model's echoes of typing
 * arrive later than the typing, so they are recognised and skipped rather than overwriting newer text.
 */
class QuestionBoxSync(private val box: EditText, onTyped: (CharSequence) -> Unit) {
    private val typed = ArrayDeque<String>()
    private var showing = false
    private var started = false

    init {
        box.doAfterTextChanged {
            if (showing) return@doAfterTextChanged
            typed.addLast(it.toString())
            onTyped(it ?: "")
        }
    }

    /**
     * The model's question. Its first value is shown only in an empty box: a box that already holds
     * text (restored with the screen, or typed first) is newer than it.
     */
    fun show(question: String) {
        if (!started) {
            started = true
            if (box.text.isNotEmpty()) return
        }
        val echo = typed.indexOf(question)
        if (echo >= 0) {
            repeat(echo + 1) { typed.removeFirst() }
            return
        }
        if (box.text.toString() == question) return
        showing = true
        box.setText(question)
        box.setSelection(question.length)
        showing = false
    }

    /** Shows each new question of [questions] while [owner] is started. */
    fun showFrom(owner: LifecycleOwner, questions: Flow<String>) {
        owner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            questions.distinctUntilChanged().flowWithLifecycle(owner.lifecycle).collect { show(it) }
        }
    }
}
