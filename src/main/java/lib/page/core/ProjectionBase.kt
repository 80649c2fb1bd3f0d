package lib.page.core

import kotlin.reflect.jvm.internal.impl.types.StarProjectionImplKt

/** A type argument (TypeParameterType): a type with its variance, or a star. */
abstract class ProjectionBase {
    abstract val isStar: Boolean
    abstract val variance: ProjectionKind

    abstract fun refine(kotlinTypeRefiner: TypeRefiner): Projection

    abstract fun getType(): ResolvedType
}

typealias Projection = ProjectionBase

object TypeParameterUtils {
    /** The type that a star projection of [typeParameter] stands for: kotlin-reflect's starProjectionType. */
    fun starProjectionType(typeParameter: TypeParameterInfo): ResolvedType = StarProjectionImplKt.starProjectionType(typeParameter)
}
