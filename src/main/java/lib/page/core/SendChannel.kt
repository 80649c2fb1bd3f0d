/*
 * Declares suspending, selectable and non-suspending sends, closing with an optional cause and a
 * handler for the close.
 */
package lib.page.core

/**
 * Sending side of a channel.
 */
interface SendChannel<in E> {
    suspend fun send(element: E)

    val onSend: SendClause<E, SendChannel<E>>

    fun trySend(element: E): Any?

    fun offer(element: E): Boolean

    fun close(cause: Throwable?): Boolean

    fun invokeOnClose(handler: Transform1<Throwable?, Unit>)

    val isClosedForSend: Boolean
}
