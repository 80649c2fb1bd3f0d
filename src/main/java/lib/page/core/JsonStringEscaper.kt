package lib.page.core

/**
 * Helper for escaping JSON strings with standard JSON escapes:
 * <ul>
 * <li>\" (for double-quote)
 * <li>\\ (for backslash)
 * <li>control characters:
 *   <ul>
 *   <li>\t (for tab)
 *   <li>\n (for newline)
 *   <li>\r (for carriage-return)
 *   <li>\b (for backspace)
 *   <li>\f (for form-feed)
 *   <li>escape other control chars with \\u00 prefix.
 *   </ul>
 * </ul>
 */
object JsonStringEscaper {

    /**
     * Lookup table of escape codes for characters below 93: 1 for a \\u escape,
     * the short escape character, or 0 where no escape is needed.
     */
    @JvmField
    val ESC_CODES = ByteArray(93)

    /**
     * Escape sequence for each character below 93; null where no escape is needed.
     */
    @JvmField
    val ESCAPE_TABLE: Array<String?>

    init {
        var code = 0
        while (code < 32) {
            ESC_CODES[code] = 1.toByte()
            code++
        }
        ESC_CODES[34] = '"'.code.toByte()
        ESC_CODES[92] = '\\'.code.toByte()
        // and short escape that we prefer
        ESC_CODES[9] = 't'.code.toByte()
        ESC_CODES[8] = 'b'.code.toByte()
        ESC_CODES[10] = 'n'.code.toByte()
        ESC_CODES[13] = 'r'.code.toByte()
        ESC_CODES[12] = 'f'.code.toByte()
    }

    init {
        // A size of 93 reaches backslash (92). Characters from 93 up are never escaped.
        val value: Array<String?> = arrayOfNulls(93)
        for (i in 0..31) {
            val hexCode = (i shr 12).toHexChar()
            val tail = (i shr 8).toHexChar()
            val middle = (i shr 4).toHexChar()
            val head = (i and 0x0f).toHexChar()
            value[i] = "\\u$hexCode$tail$middle$head"
        }
        value[34] = "\\\"";
        value[92] = "\\\\";
        value[9] = "\\t"
        value[8] = "\\b"
        value[10] = "\\n"
        value[13] = "\\r"
        value[12] = "\\f"
        ESCAPE_TABLE = value
    }

    @JvmStatic
    fun appendEscaped(value: String, result: StringBuilder) {
        result.append('"')

        var i = 0
        var e = 0
        while (i in value.indices) {
            val ch = value[i]
            // Characters of code 93 and above, including all non-ASCII, are copied unchanged.
            if (ch.code < ESCAPE_TABLE.size && ESCAPE_TABLE[ch.code] != null) {
                //append seg
                result.append(value, e, i)
                //append escaped
                result.append(ESCAPE_TABLE[ch.code])
                // e marks where the next unescaped run starts.
                e = i + 1
            }
            i++
        }

        // e only becomes nonzero after an escape, so 0 means the string is appended whole.
        if (e != 0) {
            result.append(value, e, value.length)
        } else {
            result.append(value)
        }
        result.append('"')
    }

    @JvmStatic
    fun Int.toHexChar(): Char {
        // Only the low four bits count, in lowercase. For example, 11 gives 'b'.
        val digit = this and 0xf
        return (if (digit < 10) digit + '0'.code else digit - 10 + 'a'.code).toChar()
    }
}
