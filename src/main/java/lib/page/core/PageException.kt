/*
 * Runtime exception that carries an optional page error code, error source and detail string next
 * to the message and cause; all three extras default to null.
 */
package lib.page.core

class PageException : RuntimeException {
    val errorCode: PageErrorCode?
    val errorSource: ErrorEnvironment?
    val errorDetail: String?

    constructor(
        errorCode: PageErrorCode?,
        message: String,
        cause: Throwable? = null,
        errorSource: ErrorEnvironment? = null,
        errorDetail: String? = null
    ) : super(message, cause) {
        this.errorCode = errorCode
        this.errorSource = errorSource
        this.errorDetail = errorDetail
    }
}
