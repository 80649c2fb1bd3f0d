/*
 * Loads a list of T through an ExpressionEvaluator, either directly or asynchronously.
 */
package lib.page.core

interface ListLoader<T> {
    @Throws(ParsingException::class)
    fun load(executor: ExpressionEvaluator): List<T>
    fun loadAsync(executor: ExpressionEvaluator, callback: Transform1<in List<T>, UnitValue>): Disposable
}
