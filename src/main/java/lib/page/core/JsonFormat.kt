/*
 * Base JSON format pairing a configuration with a serializers module to decode values from strings
 * and encode them to strings; the companion Default uses a fixed configuration and an empty
 * module.
 */
package lib.page.core

abstract class JsonFormat(
    val config: JsonConfig,
    val serializersModule: SerialModule,
) {

    companion object Default : JsonFormat(
        JsonConfig(false, false, false, false, false, true, "    ", false, false, "type", false, true),
        SerialModules.empty
    )

    val buffers = BufferCache()
    fun <T : Any> decodeFromString(deserializer: ValueSerializer<T>, string: String): T {
        val source: JsonLexer = StringJsonLexer(string)
        val input = JsonStreamDecoder(this, 1, source, deserializer.descriptor, null)
        val result = input.decodeValue(deserializer)
        /**
         * Content left after the first value is an error rather than being ignored.
         */
        source.expectEof()
        return result
    }

    /**
     * The writer's buffer is released in finally, so it returns to the pool even when encoding
     * throws.
     */
    fun <T> encodeToString(serializer: ValueSerializer<T>, o: T): String {
        val output = JsonStringWriter()
        try {
            JsonStreams.encode(this, output, serializer, o)
            return output.toString()
        } finally {
            // The writer's buffer goes back to the shared pool
            CharArrayPools.pool.releaseArray(output.array)
        }
    }
}
