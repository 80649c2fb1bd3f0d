/*
 * Template for a shape that reads five fields from JSON: a validated corner radius, per-corner
 * radii, a has-shadow flag, a shadow and a stroke, none of them inherited from a parent template.
 * resolve turns each template field into a concrete value from raw data with the matching
 * companion reader and builds a ShapeValue from the results. toJson writes the same five keys
 * back, so the key strings in init, resolve and toJson must stay in step. Only the has-shadow flag
 * has a fallback, the constant false.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

class ShapeTemplate(env: BannerSource, json: JSONObject) : JsonSerializable, ContentReadable<JsonSerializable> {
    val cornerRadius: TemplateField<Expression<Long>>
    val cornersRadius: TemplateField<CornersRadiusTemplate>
    val hasShadow: TemplateField<Expression<Boolean>>
    val shadow: TemplateField<ShadowTemplate>
    val stroke: TemplateField<StrokeTemplate>

    /**
     * Each field is read with topLevel false and a null parent value, so nothing is inherited;
     * nested objects are built by their own templates' CREATORs with env passed through.
     */
    init {
        val logger = env.getAdConfig()
        cornerRadius = TemplateFieldReader.readValidatedExpressionField(json, "corner_radius", false, null, ValueConverters.TO_LONG, CORNER_RADIUS_VALIDATOR, logger, TypeHelpers.LONG)
        cornersRadius = TemplateFieldReader.readObjectField(json, "corners_radius", false, null, CornersRadiusTemplate.CREATOR, logger, env)
        hasShadow = TemplateFieldReader.readOptionalExpressionField(json, "has_shadow", false, null, ValueConverters.TO_BOOLEAN, logger, TypeHelpers.BOOLEAN)
        shadow = TemplateFieldReader.readObjectField(json, "shadow", false, null, ShadowTemplate.CREATOR, logger, env)
        stroke = TemplateFieldReader.readObjectField(json, "stroke", false, null, StrokeTemplate.CREATOR, logger, env)
    }

    companion object {
        /**
         * This constant is applied at two levels, inside HasShadowReader and again in resolve, so
         * the resolved flag is never null: when resolveOptionalExpression yields null for
         * has_shadow, ShapeValue gets constant false.
         */
        val DEFAULT_HAS_SHADOW: Expression<Boolean> = Expression.constant(java.lang.Boolean.FALSE)

        /**
         * The template-level validator is applied while the template is read in init;
         * CORNER_RADIUS_CHECKER is the one applied by CornerRadiusReader when the value is read
         * during resolve.
         */
        val CORNER_RADIUS_VALIDATOR: TemplateValidators = TemplateValidators(13)
        val CORNER_RADIUS_CHECKER: ValueValidators = ValueValidators(15)

        /**
         * Each reader is a stateless singleton handed to FieldResolver; it reads one key from raw
         * JSON, passing env.getAdConfig() as the logger argument.
         */
        val CORNER_RADIUS_READER: Function3<String, JSONObject, BannerSource, Expression<Long>> = CornerRadiusReader()
        val CORNERS_RADIUS_READER: Function3<String, JSONObject, BannerSource, CornersRadius> = CornersRadiusReader()
        val HAS_SHADOW_READER: Function3<String, JSONObject, BannerSource, Expression<Boolean>> = HasShadowReader()
        val SHADOW_READER: Function3<String, JSONObject, BannerSource, Shadow> = ShadowReader()
        val STROKE_READER: Function3<String, JSONObject, BannerSource, Stroke> = StrokeReader()
        /**
         * Function form of the constructor, in the same CREATOR shape used here for
         * CornersRadiusTemplate, ShadowTemplate and StrokeTemplate.
         */
        val CREATOR: Function2<BannerSource, JSONObject, ShapeTemplate> = ShapeCreator()
    }

    class ShapeCreator : Function2<BannerSource, JSONObject, ShapeTemplate> {
        override fun invoke(env: BannerSource, json: JSONObject): ShapeTemplate {
            return ShapeTemplate(env, json)
        }
    }

    class CornerRadiusReader : Function3<String, JSONObject, BannerSource, Expression<Long>> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Expression<Long> {
            return JsonReaders.readValidatedExpression(json, key, ValueConverters.TO_LONG, CORNER_RADIUS_CHECKER, env.getAdConfig(), TypeHelpers.LONG)
        }
    }

    class CornersRadiusReader : Function3<String, JSONObject, BannerSource, CornersRadius> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): CornersRadius {
            return JsonReaders.readObject(json, key, CornersRadius.CREATOR, env.getAdConfig(), env)
        }
    }

    class HasShadowReader : Function3<String, JSONObject, BannerSource, Expression<Boolean>> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Expression<Boolean> {
            // The default is given twice, to the reader and as an elvis fallback, so a null result
            // still yields false.
            return JsonReaders.readExpressionWithDefault(json, key, ValueConverters.TO_BOOLEAN, env.getAdConfig(), DEFAULT_HAS_SHADOW, TypeHelpers.BOOLEAN) ?: DEFAULT_HAS_SHADOW
        }
    }

    class ShadowReader : Function3<String, JSONObject, BannerSource, Shadow> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Shadow {
            return JsonReaders.readObject(json, key, Shadow.CREATOR, env.getAdConfig(), env)
        }
    }

    class StrokeReader : Function3<String, JSONObject, BannerSource, Stroke> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Stroke {
            return JsonReaders.readObject(json, key, Stroke.CREATOR, env.getAdConfig(), env)
        }
    }

    /**
     * Only has_shadow gets a fallback here; the other four results go to ShapeValue unchanged.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): JsonSerializable {
        return ShapeValue(
            FieldResolver.resolveOptionalExpression(cornerRadius, env, "corner_radius", rawData, CORNER_RADIUS_READER),
            FieldResolver.resolveOptionalObject(cornersRadius, env, "corners_radius", rawData, CORNERS_RADIUS_READER),
            FieldResolver.resolveOptionalExpression(hasShadow, env, "has_shadow", rawData, HAS_SHADOW_READER) ?: DEFAULT_HAS_SHADOW,
            FieldResolver.resolveOptionalObject(shadow, env, "shadow", rawData, SHADOW_READER),
            FieldResolver.resolveOptionalObject(stroke, env, "stroke", rawData, STROKE_READER)
        )
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        // Unlike BooleanTemplate, no "type" key is written; only the five fields are.
        val jsonObject = JSONObject()
        FieldWriter.writeExpressionField(jsonObject, "corner_radius", cornerRadius)
        FieldWriter.writeObjectField(jsonObject, "corners_radius", cornersRadius)
        FieldWriter.writeExpressionField(jsonObject, "has_shadow", hasShadow)
        FieldWriter.writeObjectField(jsonObject, "shadow", shadow)
        FieldWriter.writeObjectField(jsonObject, "stroke", stroke)
        return jsonObject
    }
}
