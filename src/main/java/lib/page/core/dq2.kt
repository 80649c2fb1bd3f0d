package lib.page.core

/** kotlin-reflect's KotlinType under its obfuscated name. */
typealias dq2 = kotlin.reflect.jvm.internal.impl.types.KotlinType
