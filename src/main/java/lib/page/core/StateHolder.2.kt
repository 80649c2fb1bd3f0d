package lib.page.core

/**
 * Wraps one state value so reduce lambdas can read it as state.
 */
class StateHolder<out S>(
    override val state: S
) : StateScope<S>
