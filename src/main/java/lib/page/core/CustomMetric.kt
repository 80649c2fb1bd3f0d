/*
 * Collects a custom event's name, label, properties and category, then builds the JSON record that
 * wraps them with a source, a timestamp and a partition key.
 */
package lib.page.core

import org.json.JSONObject

class CustomMetric {
	private var eventName: String? = null
	var eventLabel: String? = null
	var properties: JSONObject? = null
	var category: String = "custom"

	fun setEventName(eventName: String?) {
		this.eventName = eventName
	}

	fun build(): JSONObject? {
		try {
			// Without an event name nothing is built and build returns null.
			eventName?.let {
				val categoryLocal = category

				val metricsWrapper = MetricsWrapper(CustomEventPayload(CustomEventData(it, eventLabel, properties)))
				val propertiesJson = JsonSerializer(metricsWrapper).toJsonObject()

				val result = JSONObject()
				val data = JSONObject()
				data.put("eventSource", "aps_android_sdk")
				data.put("eventTime", System.currentTimeMillis())
				data.put("eventName", it)
				data.put("eventCategory", categoryLocal)
				data.put("eventProperties", propertiesJson)
				result.put("Data", data)
				result.put("PartitionKey", System.currentTimeMillis())
				return result
			}
		} catch (e: RuntimeException) {
			ErrorReporter.report(1,
				1,
				"Error builing the custom metrics object from builder",
				e)
		}

		return null
	}
}
