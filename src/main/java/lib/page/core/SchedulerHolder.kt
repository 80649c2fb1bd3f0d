package lib.page.core

import android.content.Context
import java.util.concurrent.TimeUnit

class SchedulerHolder(
    val context: Context?,
    configuration: SchedulerConfiguration
) {

    init {
        // The executor is missing, so construction always fails.
        throw NullPointerException("executor")
    }

    companion object {
        /**
         * One day is 86,400,000 milliseconds.
         */
        val SCHEDULER_TTL_MILLIS = TimeUnit.DAYS.toMillis(1L) // 1 day

    }
}
