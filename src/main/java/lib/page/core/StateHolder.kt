/*
 * Exposes a read-only state value; StateHolder simply wraps the one value it is given.
 */
package lib.page.core

interface StateScope<out STATE> {
    val state: STATE
}

class StateHolder<out S>(
    override val state: S
) : StateScope<S>
