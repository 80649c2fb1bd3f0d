/*
 * Grows a short-array buffer while tracking a logical size; toArray copies out only the first size
 * elements.
 */
package lib.page.core

class ShortArrayBuilder(bufferWithData: ShortArray) : PrimitiveArrayBuilder<ShortArray>() {
    private var buffer: ShortArray
    private var size: Int
    init {
        buffer = bufferWithData
        size = bufferWithData.size
        ensureCapacity(10)
    }

    override fun toArray(): ShortArray {
        return buffer.copyOf(size)
    }

    /**
     * Grows to the larger of the request and double the current length: with length 10 and 15
     * requested, the buffer becomes 20.
     */
    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            var newSize = requiredCapacity
            val doubled = buffer.size * 2
            if (newSize < doubled) newSize = doubled
            buffer = buffer.copyOf(newSize)
        }
    }

    override fun size(): Int {
        return size
    }
}
