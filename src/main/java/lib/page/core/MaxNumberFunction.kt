package lib.page.core

/**
 * Takes no arguments; declared pure since it always returns Double.MAX_VALUE.
 */
object MaxNumberFunction : BaseFunction() {
    private const val NAME = "maxNumber"

    private val ARGS = listOf<FunctionArgument>()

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
        return Double.MAX_VALUE
    }
}
