/*
 * Resolves keys to codes through a JSON prefix tree and builds the default mask rule from the
 * blank-key result.
 */
package lib.page.core

import org.json.JSONObject

object CodeLookup {

    val keyRules = listOf(InputMask.MaskKey('0', "\\d", '_'))
    val defaultRule = lookup("").let { InputMask.MaskData(it, keyRules, false) }

    fun lookup(key: String): String {
        if (key.isBlank()) return "000000000000000"
        var item: JSONObject = CodeTree.root
        var p = 0

        // Each key character selects its child, else "*"; an exhausted key takes "*" once and
        // stops.
        while (!item.has("value")) {
            if (p >= key.length) {
                item = item["*"] as JSONObject
                break
            } else {
                val char = key[p++].toString()
                item = item[if (item.has(char)) char else "*"] as JSONObject
            }
        }
        return item.getString("value") + "00"
    }
}
