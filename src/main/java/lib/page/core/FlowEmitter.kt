/*
 * Sends every element received from a channel into a flow collector. When consume is set, it then
 * cancels the channel and passes along whatever exception ended the loop.
 */
package lib.page.core

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

object FlowEmitter {

    @JvmStatic
    suspend fun <T> emitAll(
        collectorInternal: FlowCollector<T>,
        channel: ReceiveChannel<T>,
        consume: Boolean
    ) {
        // This throw happens before the try block, so the channel is left alone here even when
        // consume is true.
        if (collectorInternal is ThrowingCollector) throw collectorInternal.e
        var cause: Throwable? = null
        try {
            for (element in channel) collectorInternal.emit(element)
        } catch (e: Throwable) {
            cause = e
            throw e
        } finally {
            if (consume) {
                // The cause is null when the loop ends normally. It holds the exception when emit
                // or the receive failed.
                channel.cancelConsumed(cause)
            }
        }
    }
}
