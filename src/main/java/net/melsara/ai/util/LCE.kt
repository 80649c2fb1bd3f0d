/*
 * Models loading, content or error states; each case overrides only its own property, the rest
 * keep null or false defaults.
 */
package net.melsara.ai.util

sealed class LCE<out T> {
    object Loading : LCE<Nothing>() {
        override val isLoading: Boolean = true
    }

    open val content: T? = null
    open val error: Throwable? = null
    open val isLoading: Boolean = false

    data class Content<T>(
        override val content: T?,
    ) : LCE<T>()

    data class Error(
        override val error: Throwable
    ) : LCE<Nothing>()
}
