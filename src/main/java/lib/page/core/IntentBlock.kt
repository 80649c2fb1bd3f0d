package lib.page.core

import kotlin.coroutines.Continuation

/**
 * One intent of runIntent: runs the intent's lambda on a ContainerState of its host.
 */
class IntentBlock<IS : Any, SE : Any>(
    val host: IntentHost<*, IS, SE>,
    val registerIdling: Boolean,
    private val transformer: suspend ContainerState<IS, SE>.() -> Unit,
    completion: Continuation<Unit>?,
) : suspend () -> Unit {
    override suspend fun invoke() = ContainerState(host.needle).transformer()
}

/**
 * Runs one IntentBlock when CoroutineRunner gets to it.
 */
class IntentRunnerBlock(val block: IntentBlock<*, *>, completion: Continuation<Unit>?) : suspend () -> Unit {
    override suspend fun invoke() = block()
}
