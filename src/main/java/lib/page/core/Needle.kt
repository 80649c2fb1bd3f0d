package lib.page.core

/**
 * What an intent reaches of its container: the current state, the side-effect channel and the
 * reducer that stores a new state (given the current one).
 */
class Needle<S, SE>(
    val stateProvider: () -> S,
    val sideEffectSink: suspend (SE) -> Unit,
    val stateReducer: suspend ((S) -> S) -> Unit,
)
