/*
 * Reads the parts of a shape from JSON and writes them back. Corner radii and shadows are each
 * read as optional expressions under fixed keys, and a key the JSON lacks becomes null. toJson
 * writes only the non-null parts, so a key that was absent when read is left out when written,
 * never written as null. The template classes keep their JSON and resolve by running the matching
 * CREATOR on it. ShapeValue combines the parts and nests each one's JSON under its own key.
 */
package lib.page.core

import org.json.JSONObject

// The parts of a div shape (ShapeTemplate): corner radii, shadow and the resolved shape. Own code,
// written from ShapeTemplate's calls; each part reads optional expressions of its JSON keys.

private val longValue: (Number) -> Long = { it.toLong() }
/**
 * longValue above cuts the fraction through toLong, so 2.7 reads as 2; doubleValue keeps 2.7 as it
 * is.
 */
private val doubleValue: (Number) -> Double = { it.toDouble() }

/** The optional expressions under keys, read with the converter. */
private fun <R, T : Any> JSONObject.optionalExpressions(env: BannerSource, keys: List<String>, converter: (R) -> T?, type: TypeHelper<T>) =
    keys.map { if (has(it)) JsonReaders.readExpression(this, it, converter, env.logger, type) else null }

/** Writes the expressions that are set under their keys. */
private fun JSONObject.putExpressions(keys: List<String>, values: List<Expression<*>?>): JSONObject = apply {
    // zip pairs key i with value i, so both lists must be in the same order; for keys [a, b] and
    // values [x, null], only a is written.
    keys.zip(values).forEach { (key, value) -> value?.let { put(key, it.rawValue()) } }
}

/**
 * values holds one entry per KEYS element in KEYS order, null for a corner the JSON lacks; toJson
 * relies on that order to put each radius back under its corner.
 */
class CornersRadius(val values: List<Expression<Long>?>) : JsonSerializable {
    override fun toJson(): JSONObject = JSONObject().putExpressions(KEYS, values)

    companion object {
        // This order fixes which index of values is which corner: index 0 is top-left and index 3
        // is bottom-right.
        val KEYS = listOf("top-left", "top-right", "bottom-left", "bottom-right")

        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> CornersRadius = { env, json ->
            CornersRadius(json.optionalExpressions(env, KEYS, longValue, TypeHelpers.LONG))
        }
    }
}

class CornersRadiusTemplate(val json: JSONObject) : JsonSerializable, ContentReadable<CornersRadius> {
    /**
     * rawData is not read: the radii come only from the template's own json, and are read again on
     * each call.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): CornersRadius = CornersRadius.CREATOR(env, json)
    /**
     * The held JSONObject itself is returned, so a change to the result also changes this
     * template.
     */
    override fun toJson(): JSONObject = json

    companion object {
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> CornersRadiusTemplate = { _, json -> CornersRadiusTemplate(json) }
    }
}

/** A shadow: alpha, blur radius and colour. */
class Shadow(val alpha: Expression<Double>?, val blur: Expression<Long>?, val color: Expression<Int>?) : JsonSerializable {
    /**
     * The key list and the value list line up by position, and a null part is left out of the
     * JSON.
     */
    override fun toJson(): JSONObject = JSONObject().putExpressions(listOf("alpha", "blur", "color"), listOf(alpha, blur, color))

    companion object {
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> Shadow = { env, json ->
            Shadow(
                json.optionalExpressions(env, listOf("alpha"), doubleValue, TypeHelpers.DOUBLE)[0],
                json.optionalExpressions(env, listOf("blur"), longValue, TypeHelpers.LONG)[0],
                json.optionalExpressions(env, listOf("color"), ColorParser.parser, TypeHelpers.COLOR)[0]
            )
        }
    }
}

class ShadowTemplate(val json: JSONObject) : JsonSerializable, ContentReadable<Shadow> {
    /**
     * As in CornersRadiusTemplate, only the template's own json is read; rawData plays no part.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): Shadow = Shadow.CREATOR(env, json)
    override fun toJson(): JSONObject = json

    companion object {
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> ShadowTemplate = { _, json -> ShadowTemplate(json) }
    }
}

/** A resolved shape. */
class ShapeValue(
    val cornerRadius: Expression<Long>?,
    val cornersRadius: CornersRadius?,
    val hasShadow: Expression<Boolean>,
    val shadow: Shadow?,
    val stroke: Stroke?
) : JsonSerializable {
    override fun toJson(): JSONObject = JSONObject().apply {
        // hasShadow is not nullable, so has_shadow is always written, while corner_radius appears
        // only when it is set.
        putExpressions(listOf("corner_radius", "has_shadow"), listOf(cornerRadius, hasShadow))
        cornersRadius?.let { put("corners_radius", it.toJson()) }
        shadow?.let { put("shadow", it.toJson()) }
        stroke?.let { put("stroke", it.toJson()) }
    }
}

/** A radius must not be negative. */
class TemplateValidators(val code: Int) : (Long) -> Boolean {
    /**
     * Zero passes, so a radius of 0 is accepted and -1 is not.
     */
    override fun invoke(value: Long): Boolean = value >= 0
}
