/*
 * Coroutine context element that writes a fixed value into a ThreadLocal while a coroutine runs on
 * a thread. updateThreadContext returns the value it replaced, and restoreThreadContext later
 * receives that value and writes it back. The key wraps the ThreadLocal, so the element's identity
 * in a context depends on that ThreadLocal.
 */
package lib.page.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement

class ThreadLocalElement<T>(value: Int?, val threadLocal: ThreadLocal<T>) :
    ThreadContextElement<T> {

    @Suppress("UNCHECKED_CAST")
    val value: T = value as T
    
    override val key: CoroutineContext.Key<*> = ThreadLocalKey(threadLocal)

    override fun updateThreadContext(context: CoroutineContext): T {
        val oldState = threadLocal.get()
        threadLocal.set(value)
        return oldState
    }

    override fun restoreThreadContext(context: CoroutineContext, oldState: T) {
        threadLocal.set(oldState)
    }

    /**
     * get and minusKey match only this element's own key, so on its own it acts as a one-element
     * context.
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        @Suppress("UNCHECKED_CAST")
        if (this.key == key) this as E else null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (this.key == key) EmptyCoroutineContext else this

    override fun plus(context: CoroutineContext): CoroutineContext =
        super.plus(context)

    override fun toString(): String = "ThreadLocal(value=$value, threadLocal = $threadLocal)"
}
