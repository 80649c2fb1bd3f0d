package lib.page.core

/** kotlin-reflect's PrimitiveType under its obfuscated name. */
typealias jl3 = kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
