/*
 * A variadic "sub" function returning a number, which subtracts every later argument from the
 * first.
 */
package lib.page.core

object SubtractFunction : BaseFunction() {
    override val name: String = "sub"
    override val parameters: List<FunctionArgument> = listOf(
        FunctionArgument(ValueType.NUMBER, true)
    )
    override val returnType = ValueType.NUMBER
    override val isVariadic: Boolean = true

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        params: List<Any>,
    ): Any {
        // The 0.0 seed is replaced by the first value, so [10, 3, 2] gives 10 − 3 = 7, then 7 − 2
        // = 5. An empty list returns 0.0.
        return params
            .foldIndexed(0.0, { index, acc, value ->
                (if (index == 0) value
                else ArithmeticOperators.performOperation(MathConstants.Operator.Binary.Sum.Minus, acc, value)) as Double
            })
    }
}
