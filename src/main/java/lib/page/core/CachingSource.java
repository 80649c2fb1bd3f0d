/*
 * Tees a response body into a cache. Each read pulls bytes from the upstream source into the
 * caller's buffer and copies those same bytes into the cache sink. Reaching end of stream closes
 * the cache sink, while a read failure or an early close aborts the cache request. The closed flag
 * guards both finishing steps, so the cache side is finished only once.
 */
package lib.page.core;

import com.httpmodule.Buffer;
import com.httpmodule.BufferedSink;
import com.httpmodule.BufferedSource;
import com.httpmodule.Source;
import com.httpmodule.Timeout;
import com.httpmodule.internal.Util;
import com.httpmodule.internal.cache.CacheRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class CachingSource implements Source {
    /**
     * Set once the cache side is finished by end of stream, read failure or abort, so the sink is
     * not closed or the request aborted a second time.
     */
    public boolean closed;
    public final BufferedSource source;
    public final CacheRequest cacheRequest;
    public final BufferedSink cacheSink;

    public CachingSource(BufferedSource source, CacheRequest cacheRequest, BufferedSink cacheSink) {
        this.source = source;
        this.cacheRequest = cacheRequest;
        this.cacheSink = cacheSink;
    }

    @Override
    public final void close() throws IOException {
        // Util.discard drains the rest through this source's own read, so the tail still reaches
        // the cache and end of stream closes the sink. Only if draining cannot finish within 100
        // ms is the cache request aborted. The upstream source is closed in every case.
        if (!this.closed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
            this.closed = true;
            this.cacheRequest.abort();
        }
        this.source.close();
    }

    @Override
    public final long read(Buffer sink, long j) {
        try {
            long read;
            try {
                read = this.source.read(sink, j);
            } catch (IOException e) {
                // A failed upstream read aborts the cache request before the error is rethrown.
                if (!this.closed) {
                    this.closed = true;
                    this.cacheRequest.abort();
                }
                throw e;
            }
            BufferedSink bufferedSink = this.cacheSink;
            // End of stream closes the cache sink, completing the entry, and -1 is passed back to
            // the caller.
            if (read == -1) {
                if (!this.closed) {
                    this.closed = true;
                    bufferedSink.close();
                }
                return -1L;
            }
            // Upstream appended the new bytes at the end of sink, so only that tail is copied:
            // with 10 bytes already in sink and read 5, bytes 10 to 14 go to the cache buffer.
            sink.copyTo(bufferedSink.buffer(), sink.size() - read, read);
            // Pushes full segments on to the cache without waiting for a flush, keeping the cache
            // buffer from growing.
            bufferedSink.emitCompleteSegments();
            return read;
        } catch (Throwable e) {
            // Rethrows the IOException unchanged even though read declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.source.timeout();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
