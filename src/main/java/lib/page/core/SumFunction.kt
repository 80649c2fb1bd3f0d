/*
 * Expression function "sum": adds its integer arguments and returns the total as a Long.
 */
package lib.page.core

object SumFunction : BaseFunction() {
    override fun evaluate(evaluationContext: EvaluationContext, expressionContext: ExpressionContext, list: List<*>): Any {
        // Starts at 0, so an empty argument list sums to 0; for 2, 3 and 4 the running total goes
        // 2, 5, 9.
        var resultValue: Long = 0L
        for (item in list) {

            // Each step's result must be a Long, or the cast throws.
            resultValue = ArithmeticOperators.evaluate(Token.Operator.Binary.Sum.Plus, resultValue, item) as Long

        }

        return resultValue
    }

    override val argumentTypes: List<FunctionArgument> get() {
        return ARG_TYPES
    }

    override val name: String get() {
        return NAME
    }

    override val returnType: ValueType get() {
        return RETURN_TYPE
    }

    override val isPure: Boolean
        get() = IS_PURE

    val NAME = "sum"
    val ARG_TYPES = CommonUtils.listOf(FunctionArgument(ValueType.INTEGER, true))
    val RETURN_TYPE = ValueType.INTEGER
    val IS_PURE = true
}
