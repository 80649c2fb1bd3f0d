package lib.page.core

/**
 * Exposes a read-only current state; implementations decide whether it changes.
 */
interface StateHolder<STATE> {
    val state: STATE
}
