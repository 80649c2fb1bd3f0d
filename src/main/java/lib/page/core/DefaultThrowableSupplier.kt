/*
 * Returns th2.b on every invocation and keeps no state of its own.
 */
package lib.page.core

object DefaultThrowableSupplier : oq2(0), vs1<Any> {
    override fun invoke(): Any {
        return th2.b
    }
}
