/*
 * Job attached to an optional parent that completes with Unit on request, reports onCancelComplete
 * as true, and handles exceptions only when some ancestor reached through ChildJobNode handles
 * does.
 */
package lib.page.core

open class CompletableJob(
    parent: CoroutineJob?
) : BaseJob(true), Completable {

    init {
        initParentJob(parent)
    }

    override val onCancelComplete get() = true
    /**
     * Initialised after the init block, so parentHandle is already set when the chain is walked.
     */
    override val handlesException: Boolean = handlesException()

    override fun complete() = makeCompleting(Unit)

    private fun handlesException(): Boolean {
        // Walk parent hierarchy to see if any parent handles exceptions
        var parentJob = (parentHandle as? ChildJobNode)?.job ?: return false
        while (true) {
            if (parentJob.handlesException) return true
            parentJob = (parentJob.parentHandle as? ChildJobNode)?.job ?: return false
        }
    }
}
