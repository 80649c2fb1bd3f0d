package lib.page.core

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Serializer that both writes and reads values of [T].
 */
interface DescriptorSerializer<T> : SerialWriter<T>, SerialLoader<T>, ValueSerializer<T> {
    /**
     * Declared again so that the descriptor members of both parent interfaces resolve to this one
     * property.
     */
    override val descriptor: SerialDescriptor
}
