package lib.page.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** A frame of a suspended computation: the runtime's Continuation. */
typealias ContinuationFrame = Continuation<Any?>

/** A coroutine that a caller starts with a value and the frame to resume when it is done (SuspendLambdaCoroutine). */
abstract class CoroutineBase<T, R> {
    abstract fun startCoroutine(value: Unit, completion: ContinuationFrame)
}

object ResultMarkers {
    /** The state of a coroutine that has no result yet. */
    val UNDEFINED: Result<Any?> = Result.success(COROUTINE_SUSPENDED)
}
