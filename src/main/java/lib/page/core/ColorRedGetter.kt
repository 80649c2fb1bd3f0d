/*
 * Extracts the red channel by shifting right 16 bits and masking a byte, e.g. 0xFF336699 gives
 * 0x33.
 */
package lib.page.core

object ColorRedGetter: ColorComponentFunction({ color: ColorValue -> (color.argb shr 16) and 0xFF }) {
    val FUNCTION_NAME = "getColorRed"

    override fun functionName(): String = FUNCTION_NAME
}
