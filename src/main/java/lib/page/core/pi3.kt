package lib.page.core

/** A parsing or evaluation error reported to ExpressionResolver.reportError. */
class pi3(message: String, cause: Throwable? = null) : Exception(message, cause)
