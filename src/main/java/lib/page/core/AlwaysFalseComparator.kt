/*
 * Supplies a comparison function over two DeclarationNode values that answers false for every
 * pair, whatever the arguments.
 */
package lib.page.core

object AlwaysFalseComparator : (DeclarationNode, DeclarationNode) -> Boolean {
    override fun invoke(first: DeclarationNode, second: DeclarationNode): Boolean {
        return false
    }
}
