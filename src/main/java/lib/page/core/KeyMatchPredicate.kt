/*
 * Tests whether an option's key, evaluated against the resolver, equals the expected string
 * exactly.
 */
package lib.page.core

class KeyMatchPredicate(private val source: ExpressionResolver, private val expectedKey: String) :
    (OptionGroup.Option) -> Boolean {
    override fun invoke(it: OptionGroup.Option): Boolean {
        return it.key.evaluate(source) == expectedKey
    }
}
