package lib.page.core

import java.io.Closeable

/** A subscription that can be closed; W7 is the one that holds nothing. */
fun interface lk0 : Closeable {
    companion object {
        @JvmField
        val W7: lk0 = lk0 {}
    }
}
