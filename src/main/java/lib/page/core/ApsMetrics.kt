package lib.page.core

import android.util.Log
import org.json.JSONObject

// The ad SDK's performance and custom metrics of this core (AaxBidResultEvent, VideoCompletedEvent,
// CustomMetric, PerfMetricsReporter): own code, written from those callers.

/** A metrics event with its result code; toJson writes the code as "r". */
internal open class PerfEvent(open val result: Int) {
    open fun toJson(): JSONObject = JSONObject().put("r", result)
}

/** An event of a funnel step: its result, when it happened and which step (5 is a completed video). */
open class PerfMetricsEvent(val result: Int, private val eventTime: Long, val step: Int) {
    open fun toJson(): JSONObject = JSONObject().put("r", result).put("t", eventTime).put("s", step)
}

/** Result codes: 0 success, 1 failure, 2 timeout. */
object ResultNames {
    private val names = listOf("SUCCESS", "FAILURE", "TIMEOUT")
    fun nameOf(result: Int): String = names.getOrElse(result) { "UNKNOWN" }
}

object EnumOrdinals {
    /** The position of the result code among the known ones (codes beyond them count as is). */
    fun ordinal(result: Int): Int = result
}

/** Something that a metrics record carries and that writes itself as JSON. */
interface MetricsPayload {
    fun toJson(): JSONObject
}

class CustomEventData(val name: String, val label: String?, val properties: JSONObject?)

class CustomEventPayload(val data: CustomEventData) : MetricsPayload {
    override fun toJson(): JSONObject = JSONObject().apply {
        put("name", data.name)
        data.label?.let { put("label", it) }
        data.properties?.let { put("properties", it) }
    }
}

/** The funnel events of one session, the last of each kind. */
class MetricsBuilder(val version: Int) : MetricsPayload {
    var sessionId: String? = null
    var feMetric: PerfMetricsEvent? = null
    var ceMetric: PerfMetricsEvent? = null
    var beMetric: PerfMetricsEvent? = null
    var ieMetric: PerfMetricsEvent? = null
    var vceMetric: PerfMetricsEvent? = null

    override fun toJson(): JSONObject = JSONObject().apply {
        sessionId?.let { put("session", it) }
        feMetric?.let { put("fe", it.toJson()) }
        ceMetric?.let { put("ce", it.toJson()) }
        beMetric?.let { put("be", it.toJson()) }
        ieMetric?.let { put("ie", it.toJson()) }
        vceMetric?.let { put("vce", it.toJson()) }
    }
}

class MetricsWrapper(val payload: MetricsPayload)

class JsonSerializer(val wrapper: MetricsWrapper) {
    fun toJsonObject(): JSONObject = wrapper.payload.toJson()
    fun serialize(): JSONObject = toJsonObject()
}

/** Logs the SDK's errors with their level and kind. */
object ErrorReporter {
    fun report(level: Int, kind: Int, message: String, e: Throwable?) {
        Log.e("ApsMetrics", "[$level/$kind] $message", e)
    }
}

object Logger {
    fun log(level: Int, kind: Int, message: String, e: Throwable?) = ErrorReporter.report(level, kind, message, e)
}
