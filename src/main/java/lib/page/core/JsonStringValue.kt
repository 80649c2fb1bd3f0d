/*
 * Wraps a JSONObject and reports its serialized text as the runtime name.
 */
package lib.page.core

import org.json.JSONObject

class JsonStringValue(@JvmField val value: JSONObject) : ErrorEnvironment() {
    override fun getRuntimeName(): String {
        return value.toString()
    }
}
