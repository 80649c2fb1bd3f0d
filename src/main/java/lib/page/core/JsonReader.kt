package lib.page.core

/** JSON reading names of this core: Options selects field names for Lottie's streaming JSON reader. */
object JsonReader {
    /** The object under key built by creator. */
    fun <T> read(json: org.json.JSONObject, key: String, creator: (BannerSource, org.json.JSONObject) -> T, env: BannerSource): T =
        creator(env, json.optJSONObject(key) ?: throw ParsingException("Value for key '$key' is missing"))

    fun <R, T : Any> readExpression(json: org.json.JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>): Expression<T> =
        JsonReaders.readExpression(json, key, converter, logger, type)

    /** Field names matched by position (Lottie's JsonReader.Options). */
    class Options(val names: com.airbnb.lottie.parser.moshi.JsonReader.Options) {
        companion object {
            @JvmStatic
            fun of(vararg names: String): Options = Options(com.airbnb.lottie.parser.moshi.JsonReader.Options.of(*names))
        }
    }
}
