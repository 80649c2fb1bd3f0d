/*
 * Declares how variable listeners and observers are added and removed, how observers are notified
 * and how a variable is found by name.
 */
package lib.page.core

interface ObserverRegistry {
    fun addListener(listener: VariableListener)
    fun addObserver(observer: VariableObserver)
    fun findVariable(variableName: String): VariableEntry?
    fun notifyObservers(observer: VariableObserver)
    fun removeListener(listener: VariableListener)
    fun removeObserver(observer: VariableObserver)
}
