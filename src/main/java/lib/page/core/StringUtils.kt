package lib.page.core

object StringUtils {
    @JvmStatic
    fun containsText(text: String?, part: String, ignoreCase: Boolean): Boolean =
        text?.contains(part, ignoreCase) == true

    /** True when the text contains the part, as containsText. */
    @JvmStatic
    fun matchesText(text: String?, part: String, ignoreCase: Boolean): Boolean =
        containsText(text, part, ignoreCase)

    /** The same check under the name PagingGalleryActivity calls. */
    @JvmStatic
    fun contains(text: String?, part: String, ignoreCase: Boolean): Boolean =
        containsText(text, part, ignoreCase)

    /** The same check under the name GalleryPickerSpinnerAdapter calls. */
    @JvmStatic
    fun x0(text: String?, part: String, ignoreCase: Boolean): Boolean =
        containsText(text, part, ignoreCase)
}

/** The pager's name for [StringUtils]. */
typealias Strings2 = StringUtils

/** The gallery picker spinner's name for [StringUtils]. */
typealias vg4 = StringUtils
