/*
 * Merges two wv4 instances into one. a and b are true when either part returns true; c and f pass
 * first's result through second; d returns first's result unless it is null and only then asks
 * second. Order matters for c and f, since second sees what first produced.
 */
package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.Variance

class CompositeTypeAttributes(
    @JvmField val first: wv4,
    @JvmField val second: wv4
) : wv4() {

    override fun a(): Boolean {
        return first.a() || second.a()
    }

    override fun b(): Boolean {
        return first.b() || second.b()
    }

    override fun c(annotations: Annotations): Annotations {
        return second.c(first.c(annotations))
    }

    override fun d(key: KotlinType): TypeProjection? {
        val firstResult = first.d(key)
        return firstResult ?: second.d(key)
    }

    override fun f(topLevelType: KotlinType, position: Variance): KotlinType {
        return second.f(first.f(topLevelType, position), position)
    }
}
