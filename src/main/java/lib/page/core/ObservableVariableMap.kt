/*
 * Serves named Variables from a fixed map and fans observer calls out to them. Every lookup
 * reports the requested name to nameListener; observers are attached to or detached from each
 * variable present at call time, while listeners are only kept in the shared collection passed in.
 */
package lib.page.core

class ObservableVariableMap(
    private val variables: Map<String, Variable>,
    private val nameListener: (String) -> Unit,
    private val observers: MutableCollection<(Variable) -> Unit>
) :
    ObserverRegistry {

    /**
     * nameListener hears the name before the lookup, so it is told even when no variable matches
     * and null comes back.
     */
    override fun findVariable(name: String): Variable? {
        nameListener.invoke(name)
        return variables[name]
    }

    override fun removeListener(listener: (Variable) -> Unit) {
        observers.remove(listener)
    }

    override fun addObserver(observer: (Variable) -> Unit) {
        // Only variables in the map at this moment receive the observer.
        variables.values.forEach {
            it.observers.addObserver(observer)
        }
    }

    override fun removeObserver(observer: (Variable) -> Unit) {
        variables.values.forEach {
            it.removeObserver(observer)
        }
    }

    override fun addListener(listener: (Variable) -> Unit) {
        observers.add(listener)
    }

    /**
     * Calls the given function once per variable, in the map's iteration order, and leaves the
     * stored observers untouched.
     */
    override fun notifyObservers(observer: (Variable) -> Unit) {
        variables.values.forEach {
            observer.invoke(it)
        }
    }
}
