/*
 * Exposes a pure expression function "lastIndex" that takes two strings and returns, as a Long,
 * where the second last occurs in the first.
 */
package lib.page.core

object LastIndexFunction : BaseFunction() {

    override val name = "lastIndex"

    override val argumentTypes = listOf(
        FunctionArgument(ValueType.STRING, false),
        FunctionArgument(ValueType.STRING, false)
    )
    override val returnType = ValueType.INTEGER
    override val isPure = true

    override fun evaluate(
        evaluationContext: EvaluationContext,
        expressionContext: ExpressionContext,
        args: List<Any>?
    ): Long {
        // args must be a non-null list with two String entries: a null list throws at the !! and a
        // non-String entry throws on the cast. Example: subject "banana" and query "an" give 3, an
        // absent query gives -1, and "Banana" with "b" also gives -1 because matching is
        // case-sensitive.
        val subject = args!![0] as String
        val query = args[1] as String
        return subject.lastIndexOf(query, ignoreCase = false).toLong()
    }
}
