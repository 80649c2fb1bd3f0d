package lib.page.core

// The byte buffers and sinks of this core's stream code (OutputStreamSink, DelegatingRunnable): own code
// written from those callers, on BufferSegment of this core and Okio's Timeout.

/** How long an operation may take (Okio's Timeout). */
typealias TimeoutPolicy = okio.Timeout

/** A buffer of bytes held in a ring of segments; head is the first, size the bytes it holds. */
class SegmentBuffer {
    @JvmField var head: BufferSegment? = null
    @JvmField var size: Long = 0L
}

/** Receives bytes from a SegmentBuffer. */
interface ByteSink : java.io.Closeable, java.io.Flushable {
    fun write(source: SegmentBuffer, byteCount: Long)
    fun timeout(): TimeoutPolicy
}

object ByteChecks {
    /** Throws when offset and byteCount do not lie within size. */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}

/** Takes back a drained segment: it is unlinked from its ring and emptied. */
object SegmentRecycler {
    @JvmStatic
    fun recycle(segment: BufferSegment) {
        segment.next = null
        segment.prev = null
        if (!segment.shared) {
            segment.pos = 0
            segment.limit = 0
        }
    }
}

/** A piece of background work; execute returns the delay in nanoseconds until it runs again, or -1. */
abstract class BackgroundTask(val name: String, val cancelable: Boolean) {
    abstract fun execute(): Long
}
