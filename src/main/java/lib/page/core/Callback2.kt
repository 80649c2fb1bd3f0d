/*
 * Declares a one-method receiver for CallbackPayload results, plus a shared implementation that
 * ignores every result it receives.
 */
package lib.page.core

interface Callback2 {
    fun accept(result: CallbackPayload)

    object NoOpCallback : Callback2 {
        override fun accept(result: CallbackPayload) {

        }
    }
}
