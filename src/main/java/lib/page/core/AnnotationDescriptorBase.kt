package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.KotlinRetention
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationArgument
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames as ServedStandardNames

/**
 * An annotation read from the Java annotation [annotation] of the class [fqName] (AnnotationDescriptorImpl):
 * its arguments by name. kotlin-reflect's JavaAnnotationDescriptor has them as a Java getter, which a Kotlin
 * property cannot override.
 */
abstract class AnnotationDescriptorBase(c: ResolverContext, annotation: AnnotationModel?, val fqName: FqName) {
    protected val firstArgument: JavaAnnotationArgument? = annotation?.arguments?.firstOrNull()

    abstract val allValueArguments: Map<Name, ConstantValueBase<*>>
}

/** Names of the built-in annotation classes, from the served StandardNames. */
object BuiltinNames {
    object FqNames {
        val retention: FqName = ServedStandardNames.FqNames.retention
        val annotationRetention: FqName = ServedStandardNames.FqNames.annotationRetention
    }
}

/** Names of annotation members (AnnotationDescriptorImpl). */
object AnnotationNames {
    /** The member an annotation's unnamed argument goes to: value. */
    val defaultMemberName: Name = JvmAnnotationNames.DEFAULT_ANNOTATION_MEMBER_NAME
}

/** Java's retention policies by name, each with the Kotlin retention it stands for (AnnotationDescriptorImpl). */
object AnnotationTargetMapper {
    val retentionsByName: Map<String, KotlinRetention> = mapOf(
        "RUNTIME" to KotlinRetention.RUNTIME,
        "CLASS" to KotlinRetention.BINARY,
        "SOURCE" to KotlinRetention.SOURCE
    )
}
