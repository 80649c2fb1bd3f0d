/*
 * Holds semaphore tuning values for spin cycles and segment size, read through
 * ChannelUtils.systemProp, and four named Symbol markers: PERMIT, TAKEN, BROKEN and CANCELLED.
 */
package lib.page.core

object SemaphoreConstants {
    @JvmField val MAX_SPIN_CYCLES = ChannelUtils.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12)
    @JvmField val PERMIT = Symbol("PERMIT", 2)
    @JvmField val TAKEN = Symbol("TAKEN", 2)
    @JvmField val BROKEN = Symbol("BROKEN", 2)
    @JvmField val CANCELLED = Symbol("CANCELLED", 2)

    @JvmField val SEGMENT_SIZE = ChannelUtils.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12)
}
