/*
 * Declares a generic processor contract with two suspending entry points, collect and process.
 */
package lib.page.core

abstract class AbstractBatchProcessor<T> {

    abstract suspend fun collect(value: Iterator<T>)

    abstract suspend fun process(value: Any?)
}
