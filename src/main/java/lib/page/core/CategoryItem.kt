package lib.page.core

import net.melsara.room.model.Category

/** One row of the category screen: a category and whether it is chosen for the main screen. */
data class CategoryItem(
    val category: Category,
    var isChecked: Boolean,
    var isClickEnable: Boolean = true,
) {
    val checked get() = isChecked
}

/** A quote section of the category screen: the big-category code and its title. */
data class QuoteGroup(val id: Int, val title: String?)
