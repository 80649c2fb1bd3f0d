package lib.page.core

/** The JVM built-ins' customizer (obfuscated name) as BuiltInsAnyTypeSupplier reads it: [a] is its module. */
class jl2(@JvmField val a: e63)
