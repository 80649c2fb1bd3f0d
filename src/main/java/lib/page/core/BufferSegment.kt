package lib.page.core

private const val SEGMENT_SIZE = 8192

/**
 * A segment of buffered byte data, linked into a ring with other segments.
 */
class BufferSegment {
    /**
     * Readable bytes run from pos up to limit, with 0 <= pos <= limit <= data size.
     */
    val data: ByteArray
    var pos: Int = 0
    var limit: Int = 0
    /**
     * True only for segments that allocated their own data; only those accept writes in writeTo.
     */
    val owner: Boolean
    /**
     * A shared sink is never compacted, since another segment reads the same data.
     */
    var shared: Boolean = false
    var next: BufferSegment? = null
    var prev: BufferSegment? = null


    /**
     * Creates a segment that owns a new buffer.
     */
    constructor() {
        data = ByteArray(SEGMENT_SIZE)
        owner = true
        shared = false
    }

    /**
     * Creates a segment over existing data that it does not own.
     */
    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = false
    }

    /**
     * Removes itself from the current ring node.
     * @return next node. in case when this is the only node, returns null
     */
    fun pop(): BufferSegment? {
        // Requires a linked segment; a lone segment pointing to itself yields null.
        var result = this.next
        if (this.next == this) result = null

        this.prev!!.next = this.next
        this.next!!.prev = this.prev
        this.next = null
        this.prev = null

        return result
    }

    /**
     * Push the node between the current node and the next.
     */
    fun push(newNext: BufferSegment) {
        // Requires this to be linked; in a one-segment ring both links pass through this.
        newNext.prev = this
        newNext.next = this.next
        this.next!!.prev = newNext
        this.next = newNext
    }

    /**
     * Marks this segment as shared and returns a new segment over the same data.
     */
    fun sharedCopy(): BufferSegment {
        // The original is marked shared too, so neither can be compacted as a sink.
        this.shared = true
        return BufferSegment(data, pos, limit, true)
    }

    /**
     * Moves byteCount bytes from this segment into the sink, compacting the sink first if needed.
     */
    fun writeTo(sink: BufferSegment, byteCount: Int) {
        if (!sink.owner) throw IllegalStateException("only owner can write")

        // Example: pos 3000, limit 8000, byteCount 1000 overflows 8192; shifting the 5000 live
        // bytes to 0 leaves room.
        if (sink.limit + byteCount > SEGMENT_SIZE) {
            if (sink.shared) throw IllegalArgumentException()

            val diff: Int = sink.limit - sink.pos
            if (diff + byteCount > SEGMENT_SIZE) throw IllegalArgumentException()

            sink.data.copyInto(sink.data, 0, sink.pos, sink.limit)
            sink.limit -= sink.pos
            sink.pos = 0
        }

        // Callers must ensure pos + byteCount <= limit for this segment.
        data.copyInto(sink.data, sink.limit, pos, pos + byteCount)
        sink.limit += byteCount
        pos += byteCount
    }
}
