/*
 * Holds, in one untyped field, either a TimedTaskQueue built on the default executor from timeout,
 * duration and unit, or a BaseActivity2.
 */
package lib.page.core

import java.util.concurrent.TimeUnit

class TaskQueueHolder {
    var task: Any

    constructor(timeout: Int, duration: Long, timeUnit: TimeUnit) {
        this.task = TimedTaskQueue(
            TaskDefaults.defaultExecutor,
            timeout,
            duration,
            timeUnit
        )
    }

    constructor(activity: BaseActivity2) {
        this.task = activity
    }
}
