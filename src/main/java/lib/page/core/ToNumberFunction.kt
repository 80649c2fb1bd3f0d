/*
 * Expression function toNumber that takes one INTEGER argument and returns it as a NUMBER,
 * declared pure.
 */
package lib.page.core

object ToNumberFunction : BaseFunction() {
    private const val NAME = "toNumber"
    private val ARGS = listOf(FunctionArgument(ValueType.INTEGER, false))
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
        // The cast binds before the multiplication, so list[0] must be a Long or
        // ClassCastException follows; 7L becomes 7.0, and magnitudes beyond 2^53 may lose
        // precision.
        return list[0] as Long * 1.0
    }
}
