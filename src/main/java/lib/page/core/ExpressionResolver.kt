/*
 * Declares how a typed value is resolved from a raw expression and how changes to its variables
 * are subscribed to. DEFAULT is a resolver that resolves nothing.
 */
package lib.page.core

interface ExpressionResolver {

    fun <R, T> resolve(
        expressionKey: String,
        rawExpression: String,
        compiled: xg1?,
        converter: xs1<in R, out T>?,
        validator: c15<T>,
        fieldType: xu4<T>,
        logger: oi3
    ): T?

    fun subscribe(rawExpression: String, variableNames: List<String>?, callback: kj1.c.a?): lk0

    /**
     * Errors are dropped unless an implementation overrides this.
     */
    fun reportError(error: pi3?) {}

    companion object {
        @JvmField
        val DEFAULT: ExpressionResolver = object : ExpressionResolver {
            override fun <R, T> resolve(
                expressionKey: String,
                rawExpression: String,
                compiled: xg1?,
                converter: xs1<in R, out T>?,
                validator: c15<T>,
                fieldType: xu4<T>,
                logger: oi3
            ): T? {
                // Every expression resolves to null here, whatever its key, converter or
                // validator.
                return null
            }

            override fun subscribe(rawExpression: String, variableNames: List<String>?, callback: kj1.c.a?): lk0 {
                return lk0.W7
            }
        }
    }
}
