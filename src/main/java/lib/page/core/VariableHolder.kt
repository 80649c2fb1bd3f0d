/*
 * Stores the constructor arguments under wider types and returns them from li3's a and b
 * accessors.
 */
package lib.page.core

class VariableHolder(adStates: cp4, adConfig: bp4) : li3 {
    val adStates: dp4<ek2<*>> = adStates
    val adConfig: oi3 = adConfig

    override fun a(): dp4<ek2<*>> = adStates

    override fun b(): oi3 = adConfig
}
