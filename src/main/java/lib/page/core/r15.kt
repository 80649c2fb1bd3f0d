package lib.page.core

/** kotlin-reflect's Variance under its obfuscated name. */
typealias r15 = kotlin.reflect.jvm.internal.impl.types.Variance
