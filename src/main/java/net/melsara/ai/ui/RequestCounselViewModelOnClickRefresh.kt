/*
 * Logs the refresh tap, loads random questions for the style id, and submits them to the popular
 * question adapter on the main thread.
 */
package net.melsara.ai.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.page.core.util.EventLogger

internal fun RequestCounselViewModel.onClickRefresh(
    typedStyleId: Int
) = intent {
    EventLogger.sendEventLog("ai_click_request_refresh_btn")
    runCatching {
        databaseRepository.getRandomQuestion(typedStyleId)
    }.onFailure {
        // Cancellation is rethrown so the intent can stop; any other error is dropped and the list
        // keeps its old items.
        if (it is CancellationException) throw it
    }.onSuccess {
        withContext(Dispatchers.Main) {
            popularQuestionAdapter.submitList(it.getOrNull() ?: emptyList())
        }
    }
}
