package lib.page.core

import com.yandex.div.core.view2.Div2View

// A card's variables as its expressions see them (ExpressionInitializer, SetVariableActionHandler): own
// code, written from those callers. The first commit has no expression language beyond constants, so
// the resolver takes a raw expression as the literal value it names.

/** Hears when a card's expressions are set up. */
fun interface ExpressionCallback {
    fun onInit()
}

typealias VariableSource = ObserverRegistry

/** Where a card's expression runtimes are kept. */
interface RuntimeStore

/** Subscribes an observer to every variable of the registry. */
fun ObserverRegistry.subscribe(observer: VariableObserver) = addObserver(observer)

/** Resolves raw expressions and calls back the subscribers of a variable when it changes. */
class ExpressionResolverImpl(val variables: ObserverRegistry) : ExpressionResolver {
    private val callbacks = mutableMapOf<String, MutableList<kj1.c.a>>()

    /** The raw expression as a literal: converted, then checked for its type and validator; null (logged) when it fails. */
    @Suppress("UNCHECKED_CAST")
    override fun <R, T> resolve(
        expressionKey: String, rawExpression: String, compiled: xg1?, converter: xs1<in R, out T>?,
        validator: c15<T>, fieldType: xu4<T>, logger: oi3
    ): T? {
        val value = try {
            if (converter != null) converter(rawExpression as R) else rawExpression as T
        } catch (e: ClassCastException) {
            null
        }
        if (value == null || !fieldType.b(value) || !validator.a(value)) {
            logger.a(pi3("Value '$rawExpression' for key '$expressionKey' is not valid"))
            return null
        }
        return value
    }

    override fun subscribe(rawExpression: String, variableNames: List<String>?, callback: kj1.c.a?): lk0 {
        if (callback == null || variableNames.isNullOrEmpty()) return lk0.W7
        variableNames.forEach { callbacks.getOrPut(it) { mutableListOf() }.add(callback) }
        return lk0 { variableNames.forEach { callbacks[it]?.remove(callback) } }
    }

    fun onVariableChanged(variable: Variable) {
        callbacks[variable.name]?.toList()?.forEach { it.a() }
    }
}

/** Tells the resolver of each changed variable. */
class ResolverSubscriber(private val resolver: ExpressionResolverImpl) : (Variable) -> Unit {
    override fun invoke(variable: Variable) = resolver.onVariableChanged(variable)
}

object VariableUpdater {
    /** Hands the card's variable of that name to the callback; false when the resolver holds none. */
    fun updateVariable(view: Div2View, name: String, resolver: ExpressionResolver, callback: VariableSetCallback): Boolean {
        val variable = (resolver as? ExpressionResolverImpl)?.variables?.findVariable(name) ?: return false
        callback(variable)
        return true
    }
}

/** Sets the variable to the value that a set-variable action evaluated. */
class VariableSetCallback(val handler: ActionHandler, val value: Any, val view: Div2View, val name: String) : (Variable) -> Unit {
    override fun invoke(variable: Variable) {
        variable.value = value
    }
}
