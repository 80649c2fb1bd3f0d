/*
 * Adapts a PendingAction into a Unit ResultProvider that calls execute.
 */
package lib.page.core

internal class CallbackInvoker(private val action: PendingAction) : ResultProvider<Unit> {
    override fun invoke() {
        action.execute()
    }
}
