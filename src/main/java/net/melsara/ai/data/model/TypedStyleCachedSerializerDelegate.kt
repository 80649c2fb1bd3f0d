/*
 * Supplies a kotlinx.serialization serializer for the sealed TypedStyle hierarchy through a
 * no-argument function, with one shared INSTANCE. Each call builds a new SealedClassSerializer
 * that pairs eight subclasses with their generated serializers, cast to KSerializer<Any>.
 */
package net.melsara.ai.data.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

private class TypedStyleCachedSerializerDelegate : () -> KSerializer<Any> {
    /**
     * Subclasses and serializers are matched by position, so both arrays must stay the same length
     * and order; a subclass left out of them is unknown to this serializer.
     */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): KSerializer<Any> = SealedClassSerializer("net.melsara.ai.data.model.TypedStyle",
            TypedStyle::class,
            arrayOf(TypedStyle.Commentary::class, TypedStyle.CoolHeadedPhilosopher::class,
                    TypedStyle.EmotionalPoet::class, TypedStyle.FriendlyNeighbor::class,
                    TypedStyle.LuckyHappy::class, TypedStyle.Mother::class,
                    TypedStyle.WarmCounselor::class, TypedStyle.WiseMentor::class),
            arrayOf(TypedStyle.Commentary.serializer(), TypedStyle.CoolHeadedPhilosopher.serializer(),
                    TypedStyle.EmotionalPoet.serializer(), TypedStyle.FriendlyNeighbor.serializer(),
                    TypedStyle.LuckyHappy.serializer(), TypedStyle.Mother.serializer(),
                    TypedStyle.WarmCounselor.serializer(), TypedStyle.WiseMentor.serializer())) as KSerializer<Any>

    companion object {
        // Exposed as a static field for Java callers.
        @JvmField
        val INSTANCE = TypedStyleCachedSerializerDelegate()
    }
}
