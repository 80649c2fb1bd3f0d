package lib.page.core

import kotlinx.coroutines.CoroutineScope

/**
 * Owner of a container that runIntent runs intents on: the scope they run in and the container's
 * state and side-effect hooks.
 */
interface IntentHost<INTENT : Any, IS : Any, SE : Any> {
    val intentScope: CoroutineScope
    val needle: Needle<IS, SE>
}
