/*
 * Function object that returns the id of the given holder.
 */
package lib.page.core

object IdExtractor : Function1<IdHolder, Any?> {
    override fun invoke(holder: IdHolder): Any? {
        return holder.id
    }
}
