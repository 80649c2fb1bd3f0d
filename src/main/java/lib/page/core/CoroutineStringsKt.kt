package lib.page.core

import kotlin.coroutines.Continuation

/**
 * This uses the identity hash, so objects with equal overridden hashCode still differ. null gives
 * "0".
 */
public fun Any?.identityHashHex(): String = Integer.toHexString(System.identityHashCode(this))

/**
 * A DispatchedContinuation prints through its own toString.
 */
public fun Continuation<*>.toDebugString(): String = when (this) {
    is DispatchedContinuation<*> -> this.toString()
    else -> try {
        "$this@${identityHashHex()}"
    } catch (t: Throwable) {
        // toString() may throw; fall back to the class name
        "${this::class.java.name}@${identityHashHex()}"
    }
}
