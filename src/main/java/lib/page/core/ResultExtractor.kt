/*
 * Casts the argument to SourceDeclaration and returns its resolve(); other types throw.
 */
package lib.page.core

object ResultExtractor : Transform1<Any, Any?> {
    override fun invoke(it: Any): Any? {
        return (it as SourceDeclaration).resolve()
    }
}
