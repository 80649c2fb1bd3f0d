package lib.page.core

/** The names some ad modules report a caught exception under: both hand on to ErrorLogger. */
object AppLog {
    @JvmStatic
    fun e(e: Throwable, cause: Throwable?) = ErrorLogger.log(e, cause)
}

object Log {
    @JvmStatic
    fun report(e: Throwable, cause: Throwable?) = ErrorLogger.log(e, cause)
}
