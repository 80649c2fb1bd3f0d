/*
 * Reads the value under the key as a Long expression with integer typing; the result may be null.
 */
package lib.page.core

import org.json.JSONObject

object IntegerValueReader : Function3<String, JSONObject, BannerSource, Expression<Long>?> {
    override fun invoke(key: String, json: JSONObject, env: BannerSource): Expression<Long>? {
        return JsonParser.readExpression(json, key, ColorParser.numberToLong, env.adConfig, TypeHelpers.integerType)
    }
}
