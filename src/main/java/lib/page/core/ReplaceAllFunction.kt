/*
 * Defines the pure expression function `replaceAll`, which takes three strings and returns a
 * string.
 */
package lib.page.core

object ReplaceAllFunction : BaseFunction() {

    override val name = "replaceAll"
    override val argumentTypes = listOf(
        FunctionArgument(ValueType.STRING, false),
        FunctionArgument(ValueType.STRING, false),
        FunctionArgument(ValueType.STRING, false)
    )
    override val returnType = ValueType.STRING
    override val isPure = true

    override fun evaluate(
        evaluationContext: EvaluationContext, expressionContext: ExpressionContext, args: List<Any>
    ): Any {
        val str = args[0] as String
        val pattern = args[1] as String
        val replaceWith = args[2] as String
        // Replacement is literal and case-sensitive, not a regex, so ("a.a", ".", "-") gives
        // "a-a". An empty pattern returns the input unchanged.
        return if (pattern.isEmpty()) str else str.replace(pattern, replaceWith, false)
    }
}
