/*
 * Int flow that replays its latest value to new collectors and lets callers read it synchronously.
 */
package lib.page.core

import kotlinx.coroutines.flow.BufferOverflow

class IntStateFlow(initValue: Int) :  BaseSharedFlow<Int>(
    replay = 1,
    extraBufferCapacity = Int.MAX_VALUE,
    onBufferOverflow = BufferOverflow.DROP_OLDEST    // 오버플로우 나면 가능한 최신 것을 유지
), ValueProvider {
    init {
        // Emitting here fills the buffer before value is first read.
        emitValue(initValue)
    }

    // 마지막으로 재생되는 값
    override val value: Int
        get() = synchronized(this) {
            val items = buffer!!
            // The index reduces to head + bufferSize - 1, the newest slot; masking wraps it,
            // assuming a power-of-two buffer.
            items[(replayIndex + (head + bufferSize - replayIndex).toInt() - 1).toInt() and (items.size - 1)] as Int
        }
}
