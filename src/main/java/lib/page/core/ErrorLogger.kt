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
}
