/*
 * Container helpers: runIntent launches a block through CoroutineRunner, while postSideEffect and
 * reduce send effects and state changes to the container context.
 */
package lib.page.core

fun <INTENT : Any, IS : Any, SE : Any> IntentHost<INTENT, IS, SE>.runIntent(
    lt: suspend ContainerState<IS, SE>.() -> Unit
) {
    CoroutineRunner.execute(IntentRunnerBlock(IntentBlock(this, true, lt, null), null))
}

suspend fun <S, SE> ContainerState<S, SE>.postSideEffect(
    sideEffect: SE
) {
    containerContext.sideEffectSink(sideEffect)
}

suspend fun <S, SE> ContainerState<S, SE>.reduce(
    h: StateScope<S>.() -> S
) {
    // The reducer wraps the current state in a StateHolder and runs h on it; h's return value
    // becomes the next state.
    containerContext.stateReducer { reducerState: S ->
        StateHolder(reducerState).run(h)
    }
}
