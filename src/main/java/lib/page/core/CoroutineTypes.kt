package lib.page.core

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.selects.SelectClause1
import kotlinx.coroutines.selects.SelectClause2
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

// lib.page.core's coroutine code names these classes of the served kotlinx.coroutines by other names.
typealias CoroutineJob = Job
typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
typealias JobHandle = Job
typealias KeyedBase = CoroutineDispatcher
typealias TaskDispatcher = CoroutineDispatcher
typealias ResumableContinuation = CancellableContinuation<Unit>
typealias CancellableContinuationImpl<T> = CancellableContinuation<T>
typealias SelectClause<Q> = SelectClause1<Q>
typealias SendClause<P, Q> = SelectClause2<P, Q>
typealias FlowIterator<E> = ChannelIterator<E>
typealias ReceiveFrame = ContinuationFrame
typealias ReceiveOrNullFrame = ContinuationFrame
typealias ExecutionContext = CoroutineContext
typealias CacheMode = kotlinx.coroutines.channels.BufferOverflow

/** The state of a job as JobWrapper reports it. */
interface JobState {
    fun getJob(): JobHandle?

    fun isActive(): Boolean
}

/** A handler that a cancellable task calls with the cause of its cancellation (OnceHandler). */
abstract class ExtraRoot {
    abstract fun invoke(cause: Any?)

    abstract fun onCancel(cause: Throwable?)
}

/** A lock that its owner releases (ValueSetter releases it when the waiting is cancelled). */
interface ReleasableLock {
    fun release(owner: Any?)
}

/** One that waits in a channel or a semaphore (WaiterEventWrapper). */
interface Waiter

/** Runs each task at once on the thread that completes the Task (TaskAwait). */
enum class CompletionExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}

/** Key of a ThreadLocalElement: one per ThreadLocal. */
data class ThreadLocalKey(private val threadLocal: ThreadLocal<*>) : CoroutineContext.Key<ThreadLocalElement<*>>

/** A collector that stands for a failed downstream: emitting throws its error again (FlowEmitter). */
class ThrowingCollector(@JvmField val e: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw e
}

/** Cancels a channel that a consumer has read, with the consumer's failure as the cause. */
fun ReceiveChannel<*>.cancelConsumed(cause: Throwable?) {
    cancel(cause?.let { it as? CancellationException ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) } })
}

/** Resumes the continuation with value in the caller's frame, as dispatcher's own. */
@OptIn(ExperimentalCoroutinesApi::class)
fun ResumableContinuation.resumeOn(dispatcher: TaskDispatcher, value: Unit) = dispatcher.resumeUndispatched(value)

/** The served CoroutineExceptionHandler's context key, under the name handleCoroutineException reads it by. */
object TaskExceptionHandler {
    val Key: CoroutineContext.Key<kotlinx.coroutines.CoroutineExceptionHandler> = kotlinx.coroutines.CoroutineExceptionHandler
}

/** The stdlib's addSuppressed under the name handleCoroutineException calls. */
object ThrowableHelpers {
    fun addSuppressedTo(target: Throwable, suppressed: Throwable) = target.addSuppressed(suppressed)
}

/** Last resort for an exception that no handler in the context took: the thread's uncaught-exception handler. */
fun handleCoroutineExceptionImpl(context: CoroutineContext, exception: Throwable) {
    val thread = Thread.currentThread()
    thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
}
