/*
 * Adapts an `OutputStream` to `ByteSink`. `write` drains `byteCount` bytes from the head segments
 * of the source buffer and checks the timeout before each chunk. `close` and `flush` delegate to
 * the stream.
 */
package lib.page.core

import java.io.OutputStream

class OutputStreamSink(
    @JvmField val out: OutputStream,
    @JvmField val timeout: TimeoutPolicy,
) : ByteSink {
    override fun close() = out.close()

    override fun flush() = out.flush()

    override fun timeout() = timeout

    override fun toString() = "sink($out)"

    override fun write(
        source: SegmentBuffer,
        byteCount: Long,
    ) {
        var byteCount = byteCount
        // `byteCount` must lie between 0 and `source.size`, or this check throws before anything
        // is written.
        ByteChecks.checkOffsetAndCount(source.size, 0L, byteCount)
        while (byteCount > 0L) {
            timeout.throwIfReached()

            val head = source.head!!
            // Example: a head with pos 100 and limit 300 and a `byteCount` of 500 copies 200
            // bytes; the emptied segment is popped and recycled and the loop continues with the
            // next head.
            val toCopy = minOf(byteCount, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            byteCount -= toCopy.toLong()
            source.size -= toCopy.toLong()

            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentRecycler.recycle(head)
            }
        }
    }
}
