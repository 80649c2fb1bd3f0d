/*
 * Serializable pair whose toString prints both values in parentheses, e.g. (1, a).
 */
package lib.page.core

import java.io.Serializable

data class TwoValues<A, B>(
    val first: A,
    val second: B
) : Any(), Serializable {
    override fun toString(): String = "($first, $second)"
}
