/*
 * Shared callback that accepts any Throwable, including null, and does nothing.
 */
package lib.page.core

object IgnoreErrorHandler: (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {}
}
