package lib.page.core

object ToNumberFunction : BaseFunction() {
    private const val NAME = "toNumber"
    private val ARGS = listOf(FunctionArgument(ValueType.INTEGER, false))
    private val RETURN_TYPE = ValueType.NUMBER
    private const val PURE = true

    override fun functionName(): String = NAME

    override fun declaredArgs(): List<FunctionArgument> = ARGS

    override fun resultType(): ValueType = RETURN_TYPE

    override fun isPure(): Boolean = PURE

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        list: List<Any?>
    ): Any {
        // Multiplying by 1.0 widens to Double, e.g. 3 becomes 3.0; longs beyond 2^53 lose
        // precision.
        return list[0] as Long * 1.0
    }
}
