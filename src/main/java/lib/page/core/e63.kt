package lib.page.core

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns

/** kotlin-reflect's ModuleDescriptor under its obfuscated name. */
typealias e63 = kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

/** The module's built-ins (ModuleDescriptor.builtIns). */
fun e63.n(): KotlinBuiltIns = builtIns

/** The Kotlin type of a primitive [type] (KotlinBuiltIns.getPrimitiveKotlinType). */
fun KotlinBuiltIns.t(type: jl3): dq2 = getPrimitiveKotlinType(type)

/** The type Any (KotlinBuiltIns.getAnyType). */
fun KotlinBuiltIns.f(): ba4 = anyType
