/*
 * Scope coroutine that cancels itself with a TimeoutCancellationException when run as a Runnable.
 * The message comes from the context's delay if that delay implements TimeoutDiagnostics.
 */
package lib.page.core

import kotlin.coroutines.Continuation
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TimeoutCoroutine<in U, T: U>(
    @JvmField val timeMillis: Long,
    uCont: Continuation<U>
) : ScopeCoroutine<T>(uCont, uCont.context), Runnable {
    override fun run() {
        val diagnostics = context.delay as? TimeoutDiagnostics
        val message = if (diagnostics != null) {
            timeMillis.toDuration(DurationUnit.MILLISECONDS)
            // A null diagnostic message uses the default text, so a timeMillis of 500 gives "Timed
            // out waiting for 500 ms".
            diagnostics.timeoutMessage() ?: "Timed out waiting for $timeMillis ms"
        } else {
            "Timed out waiting for $timeMillis ms"
        }
        cancelCoroutine(TimeoutCancellationException(message, this))
    }

    override fun nameString(): String =
        "${super.nameString()}(timeMillis=$timeMillis)"
}
