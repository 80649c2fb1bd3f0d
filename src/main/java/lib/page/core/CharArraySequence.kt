/*
 * Wraps a CharArray as a CharSequence; get and length read the array, while subSequence and
 * toString build strings from it.
 */
package lib.page.core

class CharArraySequence(
    private val chars: CharArray
) : CharSequence {
    private var size: Int = chars.size
    // 部分文字列を返す
    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence{
        // Clamps endIndex: subSequence(2, 99) over 5 chars gives chars 2 to 4.
        val endIndex = minOf(endIndex, size)
        return chars.concatToString(startIndex, endIndex)
    }
    override val length: Int
        get() = size
    override fun get(index: Int): Char {
        return chars[index]
    }
    override fun toString(): String {
        val endIndex = minOf(size, size)
        return chars.concatToString(0, endIndex)
    }
}
