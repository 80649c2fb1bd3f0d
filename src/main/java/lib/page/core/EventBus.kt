package lib.page.core

/**
 * The app's event bus is greenrobot's. Subscriber methods must carry greenrobot's own annotation
 * for its reflective lookup to find them, so both names are aliases rather than wrappers.
 */
typealias EventBus = org.greenrobot.eventbus.EventBus

typealias Subscribe = org.greenrobot.eventbus.Subscribe

/** The Subscribe name RectAdManager marks its handlers with. */
typealias kh4 = org.greenrobot.eventbus.Subscribe

/** The bus under the short names RectAdManager calls: b() is getDefault(), i registers, e posts. */
object fh1 {
    class Bus(private val bus: EventBus) {
        fun i(subscriber: Any) = bus.register(subscriber)
        fun e(event: Any) = bus.post(event)
    }

    fun b(): Bus = Bus(EventBus.getDefault())
}
