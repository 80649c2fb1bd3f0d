package lib.page.core

/**
 * A [CompletableJob] that handles no exception.
 */
class CancellationHandler(job: CoroutineJob): CompletableJob(job) {

    /**
     * Always false, so no exception counts as handled here.
     */
    override fun handlesException(e: Throwable): Boolean = false
}
