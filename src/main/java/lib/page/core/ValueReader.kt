/*
 * Reads the value under the key as a Double, converted through numberToDouble.
 */
package lib.page.core

import org.json.JSONObject

object ValueReader : Function3<String, JSONObject, BannerSource, Double> {

    override fun invoke(key: String, json: JSONObject, env: BannerSource): Double {
        env.adConfig
        return JsonParser.read(json, key, ColorParser.numberToDouble)
    }
}
