/*
 * Perf event carrying only a timestamp, passed to PerfMetricsEvent between 0 and 5; equality and
 * hashCode depend on timestamp alone.
 */
package lib.page.core

public data class VideoCompletedEvent(
    public val timestamp: Long
) : PerfMetricsEvent(0, timestamp, 5) {

    override fun toString(): String {
        return "ApsMetricsPerfVideoCompletedEvent(timestamp=$timestamp)"
    }

    override fun hashCode(): Int {
        return timestamp.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is VideoCompletedEvent) return false

        if (timestamp != other.timestamp) return false

        return true
    }
}
