// Stand-in for com.httpmodule, an ad SDK's repackaged OkHttp/Okio that no registry serves: the types that
// lib.page.core's CachingSource.java calls, with only its members. Java can't see typealiases, so each is a
// small class or interface that hands its bytes on to the served Okio (internal/Util.kt, internal/cache/).
package com.httpmodule

import java.io.Closeable

/** Okio's Buffer under the SDK's package: the bytes sit in the served okio.Buffer. */
class Buffer(@JvmField val delegate: okio.Buffer = okio.Buffer()) {
    fun size(): Long = delegate.size

    fun copyTo(out: Buffer, offset: Long, byteCount: Long): Buffer = apply { delegate.copyTo(out.delegate, offset, byteCount) }
}

/** Okio's Timeout under the SDK's package. */
open class Timeout : okio.Timeout()

interface Source : Closeable {
    /** Reads up to byteCount bytes into sink; -1 at the end. */
    @Throws(java.io.IOException::class)
    fun read(sink: Buffer, byteCount: Long): Long

    fun timeout(): Timeout
}

interface BufferedSource : Source

interface BufferedSink : Closeable {
    fun buffer(): Buffer

    fun emitCompleteSegments(): BufferedSink
}
