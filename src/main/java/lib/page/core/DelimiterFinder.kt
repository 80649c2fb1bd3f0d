/*
 * Finds the next position of any of the given characters from a start index. It returns that
 * position with length 1, or null.
 */
package lib.page.core

class DelimiterFinder(val delimiters: CharArray, val ignoreCase: Boolean) :
        Transform2<CharSequence, Int, TwoValues<Int, Int>?> {
    override fun invoke(sequence: CharSequence, intdex: Int): TwoValues<Int, Int>? {
        val index = sequence.indexOfAny(delimiters, intdex, ignoreCase = ignoreCase)
        return if (index < 0) null else TwoValues(index, 1)
    }
}
