package lib.page.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn

/**
 * Flow helpers under the short names the callers use: F runs the upstream flow in the given context; z
 * conflates it, so a slow collector gets the latest value.
 */
object md {
    fun <T> F(flow: Flow<T>, context: CoroutineContext): Flow<T> = flow.flowOn(context)
    fun <T> z(flow: Flow<T>): Flow<T> = flow.conflate()
}
