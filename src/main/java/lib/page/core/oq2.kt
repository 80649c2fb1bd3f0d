package lib.page.core

/**
 * The Kotlin runtime's Lambda under its obfuscated name: a function class that knows its [arity]; its
 * function type is the interface that each subclass implements (so it is not generic here).
 */
abstract class oq2(val arity: Int)
