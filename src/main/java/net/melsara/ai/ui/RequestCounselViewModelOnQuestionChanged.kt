package net.melsara.ai.ui


internal fun RequestCounselViewModel.onQuestionChanged(question: CharSequence) = intent {
    // canRequestCounsel only checks for non-empty text, so whitespace-only input still counts as ready.
    reduce { state.copy(question = question.toString(), canRequestCounsel = question.isNotEmpty()) }
}
