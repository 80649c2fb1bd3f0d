/*
 * Contract for something that reports whether it is enabled; both presets yield null.
 */
package lib.page.core

interface Checkable {

    object Presets {
        val primary: () -> Checkable? = { null }
        val secondary: () -> Checkable? = { null }
    }

    fun isEnabled(): Boolean
}
