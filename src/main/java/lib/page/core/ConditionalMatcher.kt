/*
 * Matches when enabled and the value is empty; otherwise the result of condition() decides.
 */
package lib.page.core

internal class ConditionalMatcher(
    enabled: Boolean,
    private val condition: ResultProvider<Boolean>,
) : FilterBase(enabled) {
    override fun apply(value: String): Boolean {
        return (enabled && value.isEmpty() || condition())
    }
}
