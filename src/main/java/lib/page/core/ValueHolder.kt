package lib.page.core

class ValueHolder {

    var value: Any?

    // Either the creating thread or the fallback value, depending on the constructor.
    val extra: Any

    constructor(value: Any?) {
        this.value = value
        extra = Thread.currentThread()
    }

    /**
     * An Int argument selects this overload, so an Int value never records the thread.
     */
    constructor(value: Int) {
        val fallbackValue = 1
        this.value = value
        extra = fallbackValue
    }
}
