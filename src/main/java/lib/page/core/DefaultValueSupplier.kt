/*
 * Singleton no-argument function that returns hj2.b_3 on every call.
 */
package lib.page.core

class DefaultValueSupplier : oq2(0), vs1 {

    override fun invoke(): Any? {
        return hj2.b_3
    }

    companion object {
        @JvmField
        val INSTANCE = DefaultValueSupplier()
    }
}
