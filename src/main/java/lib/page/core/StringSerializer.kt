/*
 * Serializer for String described as a primitive string kind; it reads and writes the value
 * directly through the decoder's and encoder's string calls.
 */
package lib.page.core

object StringSerializer : DescriptorSerializer<String> {
    override val descriptor: SerialTypeDescriptor =
        PrimitiveDescriptor("kotlin.String", PrimitiveSerialKind.StringKind)

    override fun deserialize(decoder: ValueDecoder): String {
        return decoder.decodeString()
    }

    override fun serialize(encoder: ValueEncoder, value: String) {
        value as String
        encoder.encodeString(value)
    }
}
