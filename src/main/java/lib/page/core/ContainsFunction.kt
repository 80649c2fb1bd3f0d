package lib.page.core

object ContainsFunction : BaseFunction() {

    override fun declaredArgs() = listOf(
        FunctionArgument(ValueType.STRING, false), // s: string
        FunctionArgument(ValueType.STRING, false) // substring: string
    )

    override fun resultType() = ValueType.BOOLEAN

    /**
     * Case-sensitive substring test; an empty substring always gives true.
     */
    override fun evaluate(variables: EvaluationContext, functions: ExpressionContext, args: List<Any?>): Any =
        (args[0] as String).contains(args[1] as String)

    /**
     * Same arguments always give the same result, with no side effects.
     */
    override fun isPure(): Boolean {
        return true
    }

    override fun name(): String = "contains"
}
