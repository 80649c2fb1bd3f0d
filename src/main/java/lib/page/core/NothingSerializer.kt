/*
 * Serializer for kotlin.Nothing whose two operations both throw InvalidValueException, since no
 * value of that type exists to read or write.
 */
package lib.page.core

public object NothingSerializer : DescriptorSerializer<Nothing> {
    override val descriptor: TypeDescriptor = NothingDescriptor

    override fun deserialize(decoder: ValueDecoder): Nothing =
        throw InvalidValueException("'kotlin.Nothing' does not have instances")

    override fun serialize(encoder: ValueEncoder, value: Nothing) =
        throw InvalidValueException("'kotlin.Nothing' cannot be serialized")
}
