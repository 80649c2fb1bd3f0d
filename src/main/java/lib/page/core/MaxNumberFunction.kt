/*
 * Expression function maxNumber that takes no arguments and returns a NUMBER, declared pure.
 */
package lib.page.core

object MaxNumberFunction : BaseFunction() {
    private const val NAME = "maxNumber"

    private val ARGS = listOf<FunctionArgument>()

    private val RETURN_TYPE = ValueType.NUMBER

    private const val PURE = true

    override val name: String get() = NAME

    override val argumentTypes: List<FunctionArgument> get() = ARGS

    override val returnType: ValueType get() = RETURN_TYPE

    override val isPure: Boolean get() = PURE

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        list: List<Any?>
    ): Any {
        // Ignores the list and both contexts; every call returns the largest finite double, about
        // 1.8e308.
        return Double.MAX_VALUE
    }
}
