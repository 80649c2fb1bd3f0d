/*
 * Reads the value under the key as a String, unchanged by its transform.
 */
package lib.page.core

import org.json.JSONObject

object NameReader : Function3<String, JSONObject, BannerSource, String> {

    override fun invoke(key: String, json: JSONObject, env: BannerSource): String =
        JsonParser.read(json, key, JsonParser.identityTransform)
}
