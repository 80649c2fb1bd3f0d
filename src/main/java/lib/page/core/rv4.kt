package lib.page.core

/** kotlin-reflect's TypeProjection (a type argument with its variance) under its obfuscated name. */
typealias rv4 = kotlin.reflect.jvm.internal.impl.types.TypeProjection
