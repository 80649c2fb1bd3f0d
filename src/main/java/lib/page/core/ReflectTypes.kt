package lib.page.core

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames as ServedStandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilterKt
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter

// lib.page.core's descriptor code names these classes of the served kotlin-reflect (its
// kotlin.reflect.jvm.internal.impl packages) by shorter names.
typealias Name = kotlin.reflect.jvm.internal.impl.name.Name
typealias FqName = kotlin.reflect.jvm.internal.impl.name.FqName
typealias ClassId = kotlin.reflect.jvm.internal.impl.name.ClassId
typealias ChannelId = kotlin.reflect.jvm.internal.impl.name.ClassId
typealias SourceElement = kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
typealias SimpleTypeMarker = kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
typealias FunctionDescriptor = kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
typealias ClassDescriptor = kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
typealias TypeAliasDescriptor = kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
typealias DescriptorVisibilities = kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
typealias DescriptorVisibility = kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibility
typealias ProtoVisibility = kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Visibility
typealias ProtoMemberKind = kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.MemberKind
typealias TypeProto = kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type
typealias SimpleKotlinType = kotlin.reflect.jvm.internal.impl.types.SimpleType
typealias BoundCaller = kotlin.reflect.jvm.internal.calls.BoundCaller
typealias ReportLevel = kotlin.reflect.jvm.internal.impl.load.java.ReportLevel
typealias CompactList<E> = kotlin.reflect.jvm.internal.impl.utils.SmartList<E>
typealias DeclarationNode = kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
typealias BaseDescriptor = kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
typealias ResolverRequest = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement
typealias AnnotationElement = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
typealias ModifierOwner = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaModifierListOwner
typealias NamedElement = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaNamedElement
typealias TypeRef = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType
typealias TypeElement = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement
typealias BoundType = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType
typealias ClassifierType = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType
typealias TypeSystemElement = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement
typealias TypeParameterInfo = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter

/** Package and class names of the built-ins, from the served StandardNames. */
object StandardNames {
    val builtInsPackage: FqName = ServedStandardNames.BUILT_INS_PACKAGE_FQ_NAME
    val collectionsPackage: FqName = ServedStandardNames.COLLECTIONS_PACKAGE_FQ_NAME
    val rangesPackage: FqName = ServedStandardNames.RANGES_PACKAGE_FQ_NAME
    val reflectPackage: FqName = ServedStandardNames.KOTLIN_REFLECT_FQ_NAME
    val array: ClassId = ClassId.topLevel(ServedStandardNames.FqNames.array.toSafe())
}

/** Descriptor kind masks of the served DescriptorKindFilter. */
object KindFilter {
    val VARIABLES_MASK: Int = DescriptorKindFilter.VARIABLES.kindMask
    val FUNCTIONS_MASK: Int = DescriptorKindFilter.FUNCTIONS.kindMask
    val ALL_MASK: Int = DescriptorKindFilter.ALL.kindMask
}

/** The annotations that ChannelRegistry sets apart, as the served SpecialJvmAnnotations lists them (JvmAnnotationNames). */
object ChannelConstants {
    val FIRST_CHANNEL: FqName = JvmAnnotationNames.METADATA_FQ_NAME
    val SECOND_CHANNEL: FqName = JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION
    val THIRD_CHANNEL: FqName = JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION
    val FOURTH_CHANNEL: FqName = JvmAnnotationNames.TARGET_ANNOTATION
    val FIFTH_CHANNEL: FqName = JvmAnnotationNames.RETENTION_ANNOTATION
    val SIXTH_CHANNEL: FqName = JvmAnnotationNames.DOCUMENTED_ANNOTATION
    val DEFAULT_CHANNEL: FqName = JvmAnnotationNames.REPEATABLE_ANNOTATION
}

object FilterAnnotations {
    /** Classes annotated with this are left out by ClassFilter.NonAnnotatedClassFilter. */
    val EXCLUDED_ANNOTATION: FqName = PlatformDependentDeclarationFilterKt.getPLATFORM_DEPENDENT_ANNOTATION_FQ_NAME()
}
typealias ScopeOwner = kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
typealias SourceRef = kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
typealias SourceInfo = kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
typealias ModuleRef = kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
typealias ModuleImpl = kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
typealias PackageView = kotlin.reflect.jvm.internal.impl.descriptors.impl.LazyPackageViewDescriptorImpl
typealias CapabilityKey<T> = kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability<T>
typealias TypeAnnotations = kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
