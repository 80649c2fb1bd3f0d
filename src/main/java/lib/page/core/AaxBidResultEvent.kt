/*
 * Performance event for a bid result tied to a hostname; its JSON is the parent PerfEvent JSON
 * plus "h" and, only when refreshFlag is set, "rf".
 */
package lib.page.core

import org.json.JSONObject

internal class AaxBidResultEvent(
    override val result: Int,
    private val hostname: String
) : PerfEvent(result = result) {

    var refreshFlag: Boolean? = null

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            put("h", hostname)
            refreshFlag?.let { put("rf", it) }
        }
    }

    /**
     * Equality and hashCode use only result and hostname, so events that differ only in
     * refreshFlag compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AaxBidResultEvent) return false

        if (result != other.result) return false
        if (hostname != other.hostname) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = EnumOrdinals.ordinal(result)
        result1 = 31 * result1 + hostname.hashCode()
        return result1
    }

    override fun toString(): String {
        return "ApsMetricsPerfAaxBidEvent(result=${ResultNames.nameOf(result)}, hostname=$hostname)"
    }
}
