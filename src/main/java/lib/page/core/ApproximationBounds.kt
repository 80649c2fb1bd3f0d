/*
 * Immutable pair of a lower and an upper value of one type.
 */
package lib.page.core

data class ApproximationBounds<T>(
    val lower: T,
    val upper: T
)
