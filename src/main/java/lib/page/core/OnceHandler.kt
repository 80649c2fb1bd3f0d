/*
 * Wraps a handler so that it runs at most once, even when invoke or onCancel is called repeatedly
 * or from several threads.
 */
package lib.page.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

class OnceHandler(val handler: (Throwable?) -> Unit) : ExtraBase() {
	@Volatile
	private var _invoked: Int = 0 // 0 - false, 1 - true

	companion object {
		val INVOKED_UPDATER =
			AtomicIntegerFieldUpdater.newUpdater(OnceHandler::class.java, "_invoked")
	}

	/**
	 * cause must be a Throwable or null, or the cast throws.
	 */
	override fun invoke(cause: Any?) = onCancel(cause as Throwable?)

	override fun onCancel(cause: Throwable?) {
		// Invoke the handler only on the first call
		if (INVOKED_UPDATER.compareAndSet(this, 0, 1))
			handler(cause)
	}
}
