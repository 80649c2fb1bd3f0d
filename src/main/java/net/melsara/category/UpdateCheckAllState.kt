/*
 * Refreshes the shown category items, re-running the current search when the search field is
 * visible, then ticks the check-all box when every item is checked.
 */
package net.melsara.category

import android.view.View
import lib.page.core.CategoryItem

class UpdateCheckAllState(private val activity: CategoryActivity) {
    suspend operator fun invoke(categories: List<CategoryItem>) {
        if (activity.binding.fieldSearch.visibility == View.VISIBLE) {
            val text = activity.binding.editTop.text.toString()
            activity.searchCategoryItem(text)
        } else {
            activity.setCategoryItems(categories)
        }

        // An empty list counts as all checked, since a count of 0 equals a size of 0.
        val checkedCount = categories.sumOf { if (it.checked) 1 else 0 }
        if (checkedCount == categories.size) {
            activity.binding.checkAll.isChecked = true
        }
    }
}
