package lib.page.core

/**
 * Resumes [executor] with [Unit] on [callback] when run.
 */
class ScheduledTask(
    @JvmField val executor: ResumableContinuation,
    @JvmField val callback: TaskDispatcher
) : Runnable {

    /**
     * The continuation gets no result, only Unit, through callback.
     */
    override fun run() {
        executor.resumeOn(callback, Unit)
    }
}
