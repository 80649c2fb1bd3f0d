package lib.page.core

/** kotlin-reflect's Annotations (a declaration's annotation list) under its obfuscated name. */
typealias ja = kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
