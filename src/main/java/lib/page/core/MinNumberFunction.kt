/*
 * Exposes "minNumber", a pure number function with no arguments that always returns one constant.
 */
package lib.page.core

object MinNumberFunction : BaseFunction() {

    override val name = "minNumber"

    override val argumentTypes = emptyList<FunctionArgument>()
    override val returnType = ValueType.NUMBER
    override val isPure = true

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        args: List<Any>?
    ): Any {
        // Double.MIN_VALUE is the smallest positive nonzero Double, about 4.9E-324; any args
        // passed are ignored.
        return Double.MIN_VALUE
    }
}
