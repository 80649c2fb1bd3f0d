package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.Variance

/**
 * kotlin-reflect's TypeSubstitution under its obfuscated member names: a/b approximate captured
 * (contravariant captured) types, c filters annotations, d substitutes a type, f prepares the top-level type.
 */
abstract class wv4 : TypeSubstitution() {
    open fun a(): Boolean = false
    open fun b(): Boolean = false
    open fun c(annotations: Annotations): Annotations = annotations
    abstract fun d(key: KotlinType): TypeProjection?
    open fun f(topLevelType: KotlinType, position: Variance): KotlinType = topLevelType

    final override fun approximateCapturedTypes() = a()
    final override fun approximateContravariantCapturedTypes() = b()
    final override fun filterAnnotations(annotations: Annotations) = c(annotations)
    final override fun get(key: KotlinType) = d(key)
    final override fun prepareTopLevelType(topLevelType: KotlinType, position: Variance) = f(topLevelType, position)
}
