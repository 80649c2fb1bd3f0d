// Stand-in for Kakao AdFit's JSON helper (the SDK is not served): a JSON object as a plain map.
package com.kakao.adfit.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    fun toMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { plain(json.opt(it)) }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
