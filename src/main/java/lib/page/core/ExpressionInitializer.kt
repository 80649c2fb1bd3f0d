/*
 * Wires up an expression runtime once: the first initOnce call subscribes a ResolverSubscriber to
 * the resolver's variables and then calls expressionCallback.onInit.
 */
package lib.page.core

class ExpressionInitializer(
    val expressionResolver: ExpressionResolver,
    val expressionCallback: ExpressionCallback,
    val variableSource: VariableSource,
    val runtimeStore: RuntimeStore,
) {

    var initialized = true

    fun initOnce() {
        // The flag is cleared before the cast, so if the cast throws, every later call does
        // nothing.
        if (initialized) {
            initialized = false

            val resolverImpl = expressionResolver as? ExpressionResolverImpl
                ?: throw AssertionError("ExpressionRuntime must have ExpressionResolverImpl as expressionResolver.")
            val expressionInitializer = ResolverSubscriber(resolverImpl)

            resolverImpl.variables.subscribe(expressionInitializer)
            expressionCallback.onInit()
        }
    }
}
