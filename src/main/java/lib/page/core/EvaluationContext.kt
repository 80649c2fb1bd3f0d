/*
 * Bundles the variable lookup, the stored-value and function sources and the warning handler used
 * when an expression is evaluated.
 */
package lib.page.core

class EvaluationContext(
    variables: ValueGetter?,
    @JvmField val storedValueProvider: StoredValueSource,
    @JvmField val functionProvider: FunctionSource,
    @JvmField val warningSender: ActionHandler
) {
    @JvmField
    val variables: VariableLookup? = variables
}
