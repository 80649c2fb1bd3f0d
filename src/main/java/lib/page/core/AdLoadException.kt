/*
 * Exception for ad loading failures, optionally wrapping a NumberFormatException cause.
 */
package lib.page.core

class AdLoadException : Exception {
    constructor(message: String) : super(message, null)
    constructor(
        message: String,
        cause: NumberFormatException
    ) : super(message, cause)
}
