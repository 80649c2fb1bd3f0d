package lib.page.core

/** The Kotlin runtime's FunctionBase (a function class with its arity) under its obfuscated name. */
typealias wt1<R> = kotlin.jvm.internal.FunctionBase<R>
