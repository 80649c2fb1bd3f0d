// Stand-in for com.httpmodule's OkHttp Util (the ad SDK's repackaged OkHttp is not served); see ../HttpModule.kt.
package com.httpmodule.internal

import com.httpmodule.Buffer
import com.httpmodule.Source
import java.io.IOException
import java.util.concurrent.TimeUnit

object Util {
    /** Reads source to its end within timeout; false when the time ran out or reading failed first. */
    @JvmStatic
    fun discard(source: Source, timeout: Int, timeUnit: TimeUnit): Boolean {
        val deadline = System.nanoTime() + timeUnit.toNanos(timeout.toLong())
        val skipped = Buffer()
        return try {
            while (source.read(skipped, 8192L) != -1L) {
                skipped.delegate.clear()
                if (System.nanoTime() >= deadline) return false
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
