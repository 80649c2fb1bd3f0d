package lib.page.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers under the short names the callers use: a for Default, c for IO. */
object fk0 {
    val a: CoroutineDispatcher get() = Dispatchers.Default
    val c: CoroutineDispatcher get() = Dispatchers.IO
}
