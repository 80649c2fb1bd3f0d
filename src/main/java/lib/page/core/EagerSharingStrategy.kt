/*
 * Sharing strategy that ignores the subscriber count and emits START exactly once.
 */
package lib.page.core

internal class EagerSharingStrategy : SharingStrategy {
    override fun start(subscriptionCount: ValueProvider<Int>): EventFlow<SharingCommand> =
        SingleValueFlow(SharingCommand.START)

    override fun toString(): String =
        "SharingStarted.Eagerly"
}
