/*
 * Abstract base that adds Closeable to KeyedBase and makes subclasses supply an Executor.
 */
package lib.page.core

import java.io.Closeable
import java.util.concurrent.Executor

abstract class CloseableExecutorBase : KeyedBase(), Closeable {
    abstract fun getExecutor(): Executor
}
