/*
 * Adapts a Call to Loader.Cancellable by passing cancel() straight through.
 */
package lib.page.core

class CancelForwarder(private val delegate: Call) : Loader.Cancellable {
    override fun cancel() {
        delegate.cancel()
    }
}
