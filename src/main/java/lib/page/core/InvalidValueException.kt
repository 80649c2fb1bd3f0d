/*
 * IllegalArgumentException subtype carrying a message and, optionally, a ParsingFailure cause.
 */
package lib.page.core

open class InvalidValueException : IllegalArgumentException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: ParsingFailure) : super(message, cause)
}
