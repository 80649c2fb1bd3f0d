/*
 * Maps the strings fill, no_scale and fit to ScaleType values; any other string, including
 * different case, yields null.
 */
package lib.page.core

object ScaleTypeParser : (String) -> ScaleType? {
    override fun invoke(string: String): ScaleType? = when (string) {
        "fill" -> ScaleType.FILL
        "no_scale" -> ScaleType.NO_SCALE
        "fit" -> ScaleType.FIT
        else -> null
    }
}
