/*
 * Holds the unresolved pivot and rotation fields read from JSON. It turns them into a
 * PivotRotation against a BannerSource and can write them back as JSON. The constructor reads
 * pivot_x and pivot_y as nested PivotValueTemplate fields and rotation as a Double expression.
 * resolve then reads each key from rawData through the companion readers.
 */
package lib.page.core

import org.json.JSONObject

class PivotRotationTemplate(env: BannerSource, json: JSONObject): JsonSerializable, ContentReadable<PivotRotation> {
    val pivotX = JsonFieldReader.readTemplate<PivotValueTemplate>(json, "pivot_x", false, null, PivotValueTemplate.CREATOR, env.adConfig, env)
    val pivotY = JsonFieldReader.readTemplate<PivotValueTemplate>(json, "pivot_y", false, null, PivotValueTemplate.CREATOR, env.adConfig, env)
    val rotation =  JsonFieldReader.readExpression<Double>(json, "rotation", false, null, ColorParser.COLOR_CONVERTER, env.adConfig, TypeHelper.DOUBLE)

    /**
     * The two pivots go through resolveOptional, so a missing value falls back to a device pivot
     * of 50.0. Rotation goes through resolve with no fallback.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): PivotRotation {
        return PivotRotation(
            pivotX = TemplateResolver.resolveOptional(pivotX, env, "pivot_x", rawData, PIVOT_X_READER) ?: DEFAULT_PIVOT_X,
            pivotY = TemplateResolver.resolveOptional(pivotY, env, "pivot_y", rawData, PIVOT_Y_READER) ?: DEFAULT_PIVOT_Y,
            rotation = TemplateResolver.resolve(rotation, env, "rotation", rawData, ROTATION_READER)
        )
    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            JsonWriter.writeTemplate(this, "pivot_x", pivotX)
            JsonWriter.writeTemplate(this, "pivot_y", pivotY)
            JsonWriter.writeExpression(this, "rotation", rotation)
        }
    }

    companion object {
        /**
         * Used twice: when resolveOptional yields null, and when PIVOT_X_READER finds nothing
         * under its key.
         */
        val DEFAULT_PIVOT_X = PivotValue.Device(
            value = DevicePivotValue(Expression.constant(50.0))
        )
        val DEFAULT_PIVOT_Y = PivotValue.Device(
            value = DevicePivotValue(Expression.constant(50.0))
        )

        val CREATOR = { env: BannerSource, json: JSONObject -> PivotRotationTemplate(env, json) }
        /**
         * The key comes from resolve, so this reader returns DEFAULT_PIVOT_X, not null, when the
         * value is absent.
         */
        val PIVOT_X_READER: Function3<String, JSONObject, BannerSource, PivotValue> = { key, json, env ->
            JsonValueReader.readValue(json, key, PivotValue.READER, env.adConfig, env) ?: DEFAULT_PIVOT_X
        }
        val PIVOT_Y_READER: Function3<String, JSONObject, BannerSource, PivotValue> = { key, json, env ->
            JsonValueReader.readValue(json, key, PivotValue.READER, env.adConfig, env) ?: DEFAULT_PIVOT_Y
        }
        /**
         * Unlike the pivot readers, this one supplies no default value.
         */
        val ROTATION_READER: Function3<String, JSONObject, BannerSource, Expression<Double>> = { key, json, env ->
            JsonValueReader.readExpression<Double>(json, key, ColorParser.COLOR_CONVERTER, env.adConfig, TypeHelper.DOUBLE)
        }
    }
}
