package lib.page.core

/**
 * Whenever invoke() runs, counter.b drops by one, even when delay is at least windowEnd and
 * nothing is rescheduled or fired.
 */
class DelayedAction(
    val deadline: Long,
    val scheduler: xq4,
    val counter: ot3,
    val windowEnd: Long,
    callback: wq4
) : oq2(0), ResultProvider<Unit> {
    val callback: ResultProvider<Unit> = callback

    override fun invoke() {
        val delay = deadline - scheduler.d()
        scheduler.c()
        counter.b--
        // Reschedule while the remaining time is still inside the window, fire once it has run out.
        if (delay in 1 until windowEnd) {
            scheduler.b()
            scheduler.i(delay, delay, uq4(callback))
        } else if (delay <= 0) {
            callback.invoke()
        }
    }
}
