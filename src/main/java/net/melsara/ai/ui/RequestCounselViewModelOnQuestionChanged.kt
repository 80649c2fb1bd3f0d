package net.melsara.ai.ui

import lib.page.core.intent
import lib.page.core.reduce

internal fun RequestCounselViewModel.onQuestionChanged(question: CharSequence) = intent {
    // isReady only checks for non-empty text, so whitespace-only input still counts as ready.
    reduce { state.copy(text = question.toString(), isReady = question.isNotEmpty()) }
}
