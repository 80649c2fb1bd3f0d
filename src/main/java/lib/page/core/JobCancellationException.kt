/*
 * A CancellationException that carries the cancelled job and compares by message, job and cause.
 */
package lib.page.core

import java.util.concurrent.CancellationException

/**
 * Cancellation exception that carries the cancelled [job].
 *
 */
internal class JobCancellationException(
    message: String?,
    cause: Throwable?,
    // Not serialized
    @Transient @JvmField val job: CoroutineJob
) : CancellationException(message) {
    init {
        // A cause is attached only when one is given.
        if (cause != null) initCause(cause)
    }

    /**
     * Two instances are equal when their message, job and cause are equal, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException &&
                other.message == this.message &&
                other.job == this.job &&
                other.cause == this.cause

    override fun hashCode(): Int {
        var result = message!!.hashCode()
        result = 31 * result + job.hashCode()
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString() = super.toString() + "; job=$job"

    /**
     * Leaves the stack trace empty, so creating the exception captures no frames and printed
     * traces show none.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
