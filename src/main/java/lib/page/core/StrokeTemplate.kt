/*
 * Reads a stroke template from JSON, turns it into a Stroke for given data, and writes it back to
 * JSON. The constructor parses color, unit and width into template fields; resolve then reads each
 * field against raw data through the matching reader object, requiring a color and falling back to
 * DP units and a width of 1.0. toJson writes color back as a string and unit as its SizeUnit
 * value. Creator builds a template from an environment and a JSON object.
 */
package lib.page.core

import org.json.JSONObject

class StrokeTemplate : JsonSerializable, ContentReadable<Stroke> {
    val color: TemplateField<Expression<Int>>
    val unit: TemplateField<Expression<SizeUnit>>
    val width: TemplateField<Expression<Double>>

    /**
     * Every field parser gets env.adConfig as its logger, and each field is read from the JSON key
     * of the same name.
     */
    constructor(env: BannerSource, json: JSONObject) {
        val logger = env.adConfig
        color = TemplateFieldParser.readExpressionField(
            json,
            "color",
            false,
            null,
            ParsingConvertersKey.STRING_TO_COLOR,
            logger,
            TypeHelpers.COLOR
        )
        unit = TemplateFieldParser.readTypedExpressionField(
            json,
            "unit",
            false,
            null,
            SizeUnit.FROM_STRING,
            logger,
            UNIT_VALIDATOR
        )
        width = TemplateFieldParser.readValidatedExpressionField(
            json,
            "width",
            false,
            null,
            ParsingConvertersKey.NUMBER_TO_DOUBLE,
            WIDTH_VALIDATOR,
            logger,
            TypeHelpers.DOUBLE
        )
    }

    /**
     * With rawData giving only a color, the result has that color, unit DP from DEFAULT_UNIT and
     * width 1.0 from DEFAULT_WIDTH.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): Stroke {
        return Stroke(
            FieldResolver.resolveRequired(color, env, "color", rawData, COLOR_READER),
            FieldResolver.resolveOptional(unit, env, "unit", rawData, UNIT_READER) ?: DEFAULT_UNIT,
            FieldResolver.resolveOptional(width, env, "width", rawData, WIDTH_READER) ?: DEFAULT_WIDTH
        )
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        JsonFieldWriter.writeConverted(json, "color", color, ParsingConvertersKey.COLOR_TO_STRING)
        JsonFieldWriter.writeConverted(json, "unit", unit, UnitValueGetter)
        JsonFieldWriter.write(json, "width", width)
        return json
    }

    object ColorReader : Function3<String, JSONObject, BannerSource, Any?> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Any? {
            val expression: Any = JsonParser.readExpression(
                json,
                key,
                ParsingConvertersKey.STRING_TO_COLOR,
                env.adConfig,
                TypeHelpers.COLOR
            )
            return expression
        }

    }


    object Creator : Function2<BannerSource, JSONObject, StrokeTemplate> {
        override fun invoke(env: BannerSource, json: JSONObject): StrokeTemplate {
            return StrokeTemplate(env, json)
        }
    }

    /**
     * Accepts a value only when it is a SizeUnit; used inside UNIT_VALIDATOR.
     */
    object UnitTypeValidator : Function1<Any, Boolean> {
        override fun invoke(it: Any): Boolean {
            return it is SizeUnit
        }
    }

    /**
     * The default is passed to the parser and applied again by the elvis operator, so a null parse
     * result still yields DEFAULT_UNIT.
     */
    object UnitReader : Function3<String, JSONObject, BannerSource, Any?> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Any? {
            return JsonParser.readOptionalExpression(json, key, SizeUnit.FROM_STRING, env.adConfig, DEFAULT_UNIT, UNIT_VALIDATOR)
                ?: DEFAULT_UNIT
        }
    }

    /**
     * Width here is checked with WIDTH_CHECKER, whereas the constructor validates it with
     * WIDTH_VALIDATOR; a null parse result falls back to DEFAULT_WIDTH.
     */
    object WidthReader : Function3<String, JSONObject, BannerSource, Any?> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Any? {
            return JsonParser.readOptionalValidatedExpression(json, key, ParsingConvertersKey.NUMBER_TO_DOUBLE, WIDTH_CHECKER, env.adConfig, DEFAULT_WIDTH, TypeHelpers.DOUBLE)
                ?: DEFAULT_WIDTH
        }
    }

    object UnitValueGetter : Function1<SizeUnit, Any?> {
        override fun invoke(v: SizeUnit): String {
            return v.value
        }

    }

    companion object {

        @JvmField val DEFAULT_UNIT = Expression.Companion.constant(SizeUnit.DP)
        @JvmField val DEFAULT_WIDTH = Expression.Companion.constant(1.0)

        /**
         * Built from the first SizeUnit constant and UnitTypeValidator.
         */
        @JvmField val UNIT_VALIDATOR =
            DefaultValidator(CollectionUtils2.first(SizeUnit.values()), UnitTypeValidator)
        @JvmField val WIDTH_VALIDATOR = IntValidator(19)
        @JvmField val WIDTH_CHECKER = IntChecker(24)

        @JvmField val COLOR_READER = ColorReader


        @JvmField val UNIT_READER = UnitReader

        @JvmField val WIDTH_READER = WidthReader
        @JvmField val CREATOR = Creator
    }

}
