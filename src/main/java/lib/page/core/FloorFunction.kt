/*
 * Expression function "floor": takes one number argument and returns the largest whole value not
 * greater than it, as a Double.
 */
package lib.page.core

import kotlin.math.floor

object FloorFunction : BaseFunction() {
    override fun evaluate(evaluationContext: EvaluationContext, expressionContext: ExpressionContext, list: List<*>): Any? {
        // The argument helper's result is cast to Double, so a non-Double value makes the cast
        // throw.
        val inp = ErrorLogger.argument(evaluationContext, "evaluationContext", expressionContext, "expressionContext", list,
            "null cannot be cast to non-null type kotlin.Double") as Double

        // floor(2.7) is 2.0 and floor(-2.3) is -3.0.
        return floor(inp)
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

    val NAME = "floor"
    val ARG_TYPES = CommonUtils.listOf(FunctionArgument(ValueType.NUMBER, false))
    val RETURN_TYPE = ValueType.NUMBER
    val IS_PURE = true
}
