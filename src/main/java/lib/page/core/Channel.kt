/*
 * Receiving side of a channel: frame-based receive calls, next, a ChannelResult select clause,
 * iteration and cancellation with a cause.
 */
package lib.page.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelResult

public interface Channel<out E> {
     fun receive(frame: ReceiveFrame): Any?

     fun receiveOrNull(frame: ReceiveOrNullFrame): Any?

     fun next(): Any?

     fun onReceiveClause(): SelectClause<ChannelResult<E>>

     operator fun iterator(): FlowIterator<E>

     fun cancel(cause: CancellationException)
}
