/*
 * Turns an EditText's edits into a Flow of its current text: each collection registers a
 * TextWatcher, and when the collector stops, the watcher is removed.
 */
package lib.page.core

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun EditText.textChangesToFlow(): Flow<CharSequence> {
    return callbackFlow {
        val listener = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) { }
            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                // trySend doesn't suspend, so the UI callback never blocks; if the channel's
                // buffer is full, this text is dropped.
                trySend(sequence)
            }
        }
        addTextChangedListener(listener)
        // Keeps the producer open until collection ends, then unregisters the watcher so the view
        // stops calling it.
        awaitClose { removeTextChangedListener(listener) }
    }
}
