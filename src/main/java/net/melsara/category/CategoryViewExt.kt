package net.melsara.category

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visible() = visibleOrGone(true)

fun View.gone() = visibleOrGone(false)

/** The action ids of the keyboard's editor actions (search, done, ...) while collected; each is consumed. */
fun TextView.editorActions(): Flow<Int> = callbackFlow {
    setOnEditorActionListener { _, actionId, _ -> trySend(actionId).isSuccess }
    awaitClose { setOnEditorActionListener(null) }
}
