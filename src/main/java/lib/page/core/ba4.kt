package lib.page.core

/** kotlin-reflect's SimpleType under its obfuscated name. */
typealias ba4 = kotlin.reflect.jvm.internal.impl.types.SimpleType
