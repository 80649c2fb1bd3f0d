/*
 * Drops a stream's pending bytes, resets the stream with CANCEL and removes it from the
 * connection's stream map.
 */
package lib.page.core

import java.io.IOException

class DiscardStreamTask(
    name: String,
    val connection: Connection,
    val streamId: Int,
    val source: Source,
    val byteCount: Int,
    last: Boolean
) : Task(name, true) {
    override fun execute(): Long {
        // An IOException at any step is swallowed and ends the work early, leaving the later steps
        // undone.
        try {
            // The pushed data is dropped and the stream is cancelled.
            source.skip(byteCount.toLong())

            connection.frameWriter.rstStream(streamId, ErrorCode.CANCEL)
            synchronized(connection) {
                connection.streams.remove(streamId)
            }
        } catch (e: IOException) { /* no-op */
        }
        return -1L
    }
}
