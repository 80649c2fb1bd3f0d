package lib.page.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Linked-list segment that keeps the number of its cleaned slots and the number of
 * pointers referencing it packed into a single atomic integer.
 */
abstract class PointerSegment<S: PointerSegment<S>>(val id: Long, prev: S?, i: Int): ConcurrentListNode<S>(prev), RemovableNode {

    /** Pointer count in the bits from [POINTERS_SHIFT] upwards, cleaned slot count in the bits below. */
    @Volatile
    private var cleanedAndPointers: Int = i shl POINTERS_SHIFT

    /**
     * Returns `true` when all slots are cleaned, no pointers remain and the segment has a successor.
     */
    override val isRemoved: Boolean
        get() = cleanedAndPointersUpdater.get(this) == maxSlots() && nextNode() != null

    /** Reduces the number of pointers by one and returns whether the segment is now removed. */
    fun decrementPointers(): Boolean {
        // Subtracts one pointer unit of 65536. A result equal to maxSlots means every slot is
        // cleaned and no pointers remain.
        val update = cleanedAndPointersUpdater.addAndGet(this, -(1 shl POINTERS_SHIFT))
        return update == maxSlots() && nextNode() != null
    }

    /** Counts one more cleaned slot and removes the segment once all slots are cleaned and no pointers remain. */
    fun incrementPointers() {
        // Cleaned slots live in the low bits, so equality with maxSlots also requires the pointer
        // count to be zero.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == maxSlots()) {
            remove()
        }
    }

    /** Adds a pointer unless the segment is already removed; returns whether it was added. */
    fun tryIncrementPointers(): Boolean {
        // Retries when another thread changes the counter between the read and compareAndSet.
        while (true) {
            val cleanedAndPointers = this.cleanedAndPointers
            // Once the segment counts as removed, no pointer may be added.
            if (cleanedAndPointers == maxSlots() && nextNode() != null) return false
            if (cleanedAndPointersUpdater.compareAndSet(this, cleanedAndPointers, cleanedAndPointers + (1 shl POINTERS_SHIFT)))
                return true
        }
    }

    /** Called when the slot at [index] is cleaned. */
    abstract fun onSlotCleaned(index: Int, cleaner: CleanupContext?)

    /** The number of slots in each segment. */
    abstract fun maxSlots(): Int

    protected companion object {
        val cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(PointerSegment::class.java, "cleanedAndPointers")

        /**
         * The cleaned count must stay below 65536. For example, 2 pointers and 3 cleaned slots
         * pack to 2*65536+3 = 131075.
         */
        const val POINTERS_SHIFT = 16
    }
}
