package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor

/** The JVM built-ins' customizer (obfuscated name) as BuiltInsAnyTypeSupplier reads it: [a] is its module. */
class jl2(@JvmField val a: ModuleDescriptor)
