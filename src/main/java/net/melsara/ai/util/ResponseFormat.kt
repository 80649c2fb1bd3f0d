/*
 * Pairs a payload with a Status and message; each factory fixes the status, and only error sets a
 * message.
 */
package net.melsara.ai.util

data class ResponseFormat<T>(
    val status: Status,
    val data: T?,
    val message: String?,
) {
    companion object {

        fun <T> success(data: T?): ResponseFormat<T> {
            return ResponseFormat(Status.SUCCESS, data, null)
        }

        fun <T> end(data: T?): ResponseFormat<T> {
            return ResponseFormat(Status.END, data, null)
        }

        /**
         * data defaults to null so a failure can be reported with its message alone.
         */
        fun <T> error(message: String, data: T? = null): ResponseFormat<T> {
            return ResponseFormat(Status.ERROR, data, message)
        }

        fun <T> loading(data: T? = null): ResponseFormat<T> {
            return ResponseFormat(Status.LOADING, data, null)
        }
    }
}
