package lib.page.core

import lib.page.core.util.CLog

/**
 * Logs a caught exception and goes on; it never rethrows. The second argument is the cause to
 * print (the callers pass the exception itself).
 */
object ErrorLogger {
    @JvmStatic
    fun log(e: Throwable, cause: Throwable?) {
        CLog.e("ErrorLogger", e.toString())
        (cause ?: e).printStackTrace()
    }

    @JvmStatic
    fun logException(e: Throwable, cause: Throwable?) = log(e, cause)

    @JvmStatic
    fun record(e: Throwable, cause: Throwable?) = log(e, cause)

    /** The first argument of a function call (FloorFunction): the named parameters and the argument must not be null. */
    @JvmStatic
    fun argument(first: Any?, firstName: String, second: Any?, secondName: String, args: List<*>, message: String): Any {
        checkNotNull(first) { "Parameter specified as non-null is null: $firstName" }
        checkNotNull(second) { "Parameter specified as non-null is null: $secondName" }
        return args[0] ?: throw NullPointerException(message)
    }
}
