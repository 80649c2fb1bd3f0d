/*
 * Holds four expression-backed long insets (bottom, left, right, top), each defaulting to a
 * constant 0. p converts them to JSON, and EdgeInsetsParser, which CREATOR also exposes, reads
 * them back.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

class EdgeInsets(
    val bottom: kj1<Long> = DEFAULT_BOTTOM,
    val left: kj1<Long> = DEFAULT_LEFT,
    val right: kj1<Long> = DEFAULT_RIGHT,
    val top: kj1<Long> = DEFAULT_TOP
) : ce2 {

    var cachedHash: Int? = null

    /**
     * The hash is computed on the first call and cached, and later calls return the cached value
     * without touching the insets.
     */
    fun hash(): Int {
        val hash = cachedHash
        if (hash != null) {
            return hash
        }
        // Starts from the class hash and adds each inset hash; Int addition wraps on overflow.
        val hash2 = EdgeInsets::class.hashCode() + bottom.hashCode() + left.hashCode() + right.hashCode() + top.hashCode()
        cachedHash = hash2
        return hash2
    }

    @Throws(JSONException::class)
    override fun p(): JSONObject {
        val obj = JSONObject()
        sj2.g(obj, "bottom", bottom)
        sj2.g(obj, "left", left)
        sj2.g(obj, "right", right)
        sj2.g(obj, "top", top)
        return obj
    }

    object EdgeInsetsParser : oq2(2), lt1<li3, JSONObject, EdgeInsets> {
        override fun invoke(env: li3, it: JSONObject): EdgeInsets {
            val logger = env.b()
            // Each field is read with its own validator, and when pj2.n yields null the matching
            // default of 0 is used, so every field of the result is set.
            val bottom = pj2.n(it, "bottom", ki3.g_3, BOTTOM_VALIDATOR, logger, DEFAULT_BOTTOM, yu4.b) ?: DEFAULT_BOTTOM
            val left = pj2.n(it, "left", ki3.g_3, LEFT_VALIDATOR, logger, DEFAULT_LEFT, yu4.b) ?: DEFAULT_LEFT
            val right = pj2.n(it, "right", ki3.g_3, RIGHT_VALIDATOR, logger, DEFAULT_RIGHT, yu4.b) ?: DEFAULT_RIGHT
            val top = pj2.n(it, "top", ki3.g_3, TOP_VALIDATOR, logger, DEFAULT_TOP, yu4.b) ?: DEFAULT_TOP
            return EdgeInsets(bottom = bottom, left = left, right = right, top = top)
        }
    }

    companion object {

        @JvmField
        val BOTTOM_VALIDATOR = ms4(10)

        @JvmField
        val LEFT_VALIDATOR = ns4(10)

        @JvmField
        val RIGHT_VALIDATOR = os4(12)

        @JvmField
        val TOP_VALIDATOR = ps4(5)

        @JvmField
        val DEFAULT_BOTTOM: kj1<Long> = kj1.a_2.a(0L)

        @JvmField
        val DEFAULT_LEFT: kj1<Long> = kj1.a_2.a(0L)

        @JvmField
        val DEFAULT_RIGHT: kj1<Long> = kj1.a_2.a(0L)

        @JvmField
        val DEFAULT_TOP: kj1<Long> = kj1.a_2.a(0L)

        /**
         * CREATOR is the same object as EdgeInsetsParser, so callers can reach the parser through
         * the companion.
         */
        @JvmField
        val CREATOR = EdgeInsetsParser
    }
}
