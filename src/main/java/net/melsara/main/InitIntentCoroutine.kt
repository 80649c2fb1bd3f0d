package net.melsara.main

import org.orbitmvi.orbit.syntax.Syntax

/** The cover's start intent: puts the stored cover Lottie index into the state. */
@Suppress("FunctionName")
fun InitIntentCoroutine(
    viewModel: CoverContentViewModel
): suspend Syntax<CoverContentViewModel.State, CoverContentViewModel.Action>.() -> Unit = {
    val idx = viewModel.systemRepository.getCurrentCoverLottieIdx()
    reduce { state.copy(rawIdx = idx) }
}
