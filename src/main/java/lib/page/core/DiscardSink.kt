/*
 * An okio sink that accepts every write by skipping those bytes in the source buffer, so they are
 * consumed and dropped.
 */
package lib.page.core

import java.io.EOFException
import okio.Buffer
import okio.Sink
import okio.Timeout

class DiscardSink : Sink {
    override fun close() {
    }

    override fun flush() {
    }

    override fun timeout(): Timeout = Timeout.NONE

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }
}
