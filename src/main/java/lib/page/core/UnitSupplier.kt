/*
 * ResultProvider that does nothing and returns Unit on each call.
 */
package lib.page.core

object UnitSupplier: ResultProvider<Unit>{
    override fun invoke() = Unit
}
