/*
 * Provides a pure expression function named contains. It takes two strings and returns whether the
 * first contains the second as a case-sensitive substring.
 */
package lib.page.core

object ContainsFunction : BaseFunction() {

    override val argumentTypes = listOf(
        FunctionArgument(ValueType.STRING, false), // s: string
        FunctionArgument(ValueType.STRING, false) // substring: string
    )

    override val returnType = ValueType.BOOLEAN

    /**
     * The arguments are cast without checks, which relies on callers matching argumentTypes. An
     * empty substring yields true.
     */
    override fun evaluate(variables: EvaluationContext, functions: ExpressionContext, args: List<Any?>): Any =
        (args[0] as String).contains(args[1] as String)

    override val isPure: Boolean get() {
        return true
    }

    override val name: String = "contains"
}
