/*
 * Returns whatever DefaultValues.value holds at the moment of each invocation.
 */
package lib.page.core

class DefaultProvider : ResultProvider {
    override fun invoke(): Any? {
        return DefaultValues.value
    }
}
