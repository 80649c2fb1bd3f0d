package lib.page.core

/** An owner that records that one of its file operations failed (IoErrorCallback sets the flag). */
interface IoErrorTracker {
    var hasIoError: Boolean
}

/** A one-argument callback (IoErrorCallback): the same thing as Transform1. */
typealias UnaryFunction<P1, R> = Transform1<P1, R>
