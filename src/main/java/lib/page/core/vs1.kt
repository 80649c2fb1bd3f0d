package lib.page.core

/** The Kotlin runtime's Function0 under its obfuscated name. */
typealias vs1<R> = kotlin.jvm.functions.Function0<R>
