package lib.page.core

/** Base of a function object of the given arity (the library's Lambda). */
typealias LambdaBase = kotlin.jvm.internal.Lambda<Any?>
