/*
 * Comparison function that returns false for every pair of items.
 */
package lib.page.core

object ConstantFalseComparator : Function2<ComparisonItem, ComparisonItem, Boolean> {
    override fun invoke(first: ComparisonItem, second: ComparisonItem): Boolean = false
}
