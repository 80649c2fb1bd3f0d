package lib.page.core

/** Base of lib.page.core's function classes: the Kotlin runtime's Lambda (its arity). */
typealias LambdaBase = kotlin.jvm.internal.Lambda<Any?>
