/*
 * Variadic "mul" function over numbers that folds its arguments left to right with the
 * Multiplication operator.
 */
package lib.page.core

object MultiplyFunction : BaseFunction() {
    override val name: String = "mul"

    override val parameters: List<FunctionArgument> = listOf(
        FunctionArgument(ValueType.NUMBER, true)
    )

    override val returnType: ValueType = ValueType.NUMBER
    override val isVariadic: Boolean = true

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        list: List<Any>
    ): Any {
        // An empty list returns 0.0; a one-element list returns that element, so [5.0] gives 5.0.
        var result = 0.0
        list.forEachIndexed { index, it ->
            result = if (index == 0) it as Double
            else ArithmeticOperators.Companion.evaluate(FixedFloat.Operator.Binary.Factor.Multiplication, result, it) as Double
        }

        return result
    }
}
