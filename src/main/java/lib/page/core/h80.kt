package lib.page.core

import kotlin.coroutines.Continuation

/**
 * Base of a suspending function's own continuation (the Kotlin runtime's ContinuationImpl, internal
 * there, under its obfuscated name): it keeps the continuation of its caller, null for a bare lambda.
 */
abstract class h80(val completion: Continuation<Any?>?) : Continuation<Any?>
