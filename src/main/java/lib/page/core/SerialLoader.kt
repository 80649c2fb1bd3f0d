package lib.page.core

/**
 * T may be nullable, so deserialize can return null.
 */
public interface SerialLoader<T: Any?> {
    /**
     * Descriptor of the type [T] being deserialized.
     */
    public val descriptor: SerialTypeDescriptor

    /**
     * Deserializes data from the [decoder].
     */
    public fun deserialize(decoder: ValueDecoder): T
}
