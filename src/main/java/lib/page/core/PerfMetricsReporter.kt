/*
 * Wraps a metrics builder and turns it into a JSON event record, with the serialized builder
 * properties nested under Data and a millisecond timestamp as PartitionKey.
 */
package lib.page.core

import org.json.JSONObject

class PerfMetricsReporter {
    val builder = MetricsBuilder(0)

    /**
     * A null id leaves any earlier session id in place.
     */
    fun setSessionId(value: String?) {
        value?.let {
            builder.sessionId = value
        }
    }

    fun toJson(): JSONObject? {
        try {
            val eventProperties = JsonSerializer(MetricsWrapper(builder)).serialize()
            var eventName = ""
            // The first non-null metric in this order names the event; if all are null, the name
            // stays empty.
            when {
                builder.feMetric != null -> {
                    eventName = "fe"
                }
                builder.ceMetric != null -> {
                    eventName = "ce"
                }
                builder.beMetric != null -> {
                    eventName = "be"
                }
                builder.ieMetric != null -> {
                    eventName = "ie"
                }
                builder.vceMetric != null -> {
                    eventName = "vce"
                }
            }

            var mJSON = JSONObject()

            val event = JSONObject()
            event.put("eventSource", "aps_android_sdk")
            event.put("eventTime", System.currentTimeMillis())
            event.put("eventName", eventName)
            event.put("eventCategory", "funnel")
            event.put("eventProperties", eventProperties)

            mJSON.put("Data", event)
            // The clock is read again here, so PartitionKey can differ from eventTime by a
            // millisecond.
            mJSON.put("PartitionKey", System.currentTimeMillis())
            return mJSON
        } catch (re: RuntimeException) {
            Logger.log(
                1,
                1,
                "Error building the perf metrics object from builder",
                re
            )
            return null
        }
    }
}
