/*
 * When invoked, with or without a cause, releases the owner with the stored value.
 */
package lib.page.core

class ValueSetter(
    private val owner: ReleasableLock,
    private val value: Any?
) : LambdaBase(1), Transform1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        owner.release(value)
    }
}
