/*
 * Two extension helpers run values through a ValueSerializer: decodeValue reads one from a
 * MultipartFragment with ValueDecoder, and encodeValue writes one to an OutputWriter with
 * ValueEncoder.
 */
package lib.page.core

fun <T> MultipartFragment.decodeValue(
    deserializer: ValueSerializer<T>,
    newEnabledFeatures: ModuleAwareHandler
): Any? {
    val collector = ValueCollector(newEnabledFeatures)
    var obj: Any? = null
    try {
        val crashHistory = ValueDecoder(
            this,
            1,
            collector,
            deserializer.descriptor,
            null
        )
        obj = crashHistory.decode(deserializer)
        // Runs only after a successful decode; the value is returned only if this check also
        // passes.
        collector.expectEnd()
        return obj
    } finally {
        // Runs even when decoding or the end check throws, so the collector is released on every
        // path.
        collector.release()
    }
}

fun <T> JsonFormat.encodeValue(
    writer: OutputWriter,
    serializer: ValueSerializer<T>,
    value: Any?
) {
    val arrayOfNulls = arrayOfNulls<EncoderSlot>(ExtraPropertyKeys.allValues(4).size)
    val currentLatchSlot: EncoderSink
    // Both sinks wrap the same writer; only the prettyPrint setting picks between them.
    if (config.prettyPrint) {
        currentLatchSlot = PrettyEncoderSink(writer, this)
    } else {
        currentLatchSlot = EncoderSink(writer)
    }
    ValueEncoder(
        currentLatchSlot, this, 1, arrayOfNulls
    ).encode(serializer, value)

}
