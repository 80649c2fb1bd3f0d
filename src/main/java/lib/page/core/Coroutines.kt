package lib.page.core

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import lib.page.core.util.CLog

/** Logs an uncaught coroutine failure instead of letting it crash the app. */
class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CLog.e(exception)
    }
}

object WorkDispatchers {
    val io: CoroutineDispatcher get() = Dispatchers.IO
}

/** Process-wide scopes that outlive a single component. */
object AppScopes {
    val main: CoroutineScope = MainScope()
}
