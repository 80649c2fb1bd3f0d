package lib.page.core

/**
 * Event loop bound to a thread; delayed tasks are handed to the background executor.
 */
abstract class ThreadBoundDispatcher : EventLoopBase() {
    abstract val thread: Thread

    /**
     * By default delayed tasks go to the background executor instead of this loop.
     */
    open fun scheduleDelayed(millis: Long, task: EventLoopImpl.DelayedTask) {
        BackgroundExecutor.scheduleResumeAfterDelay(millis, task)
    }
}
