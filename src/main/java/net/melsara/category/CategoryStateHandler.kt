/*
 * Turns each CategoryUiState into view changes on the activity: a top toast for empty categories,
 * an unchecked my-list box, or, on updated categories, a one-time assistance panel plus update
 * icons on the affirmation and quote chips. It keeps no state of its own beyond the activity
 * binding and one stored preference.
 */
package net.melsara.category

import android.view.View
import android.widget.Toast
import lib.page.core.PrefsStore2
import lib.page.core.util.ToastUtil2
import lib.page.core.util.ViewExtensions
import net.melsara.R
import net.melsara.category.CategoryViewModel.CategoryUiState

class CategoryStateHandler(private val activity: CategoryActivity) {
    operator fun invoke(state: CategoryUiState) {
        when (state) {
            is CategoryUiState.EmptyCategories -> {
                ToastUtil2.messageTop(R.string.empty_category, Toast.LENGTH_SHORT)
            }

            is CategoryUiState.MylistChecked -> {
                activity.binding.checkMylist.isChecked = false
            }

            is CategoryUiState.CategoriesUpdated -> {
                // The panel shows only while the stored value is 0; writing 1 at once keeps it
                // from showing on later updates.
                if (PrefsStore2.getInt(0, "UPDATE_CATEGORY_BUBBLE_TIME") == 0) {
                    PrefsStore2.putInt("UPDATE_CATEGORY_BUBBLE_TIME", 1)
                    activity.binding.fieldAssistance.visibility = View.VISIBLE

                    val assistanceText = StringBuilder("")

                    // Categories named A and B give the text "• A  • B  ", with two spaces after
                    // each name.
                    state.categories.forEach { category ->
                        assistanceText.append(
                            "• ${category.categoryName}  "
                        )
                    }
                    ViewExtensions.onThrottleClick(activity.binding.btnAssistanceClose) {
                        activity.binding.fieldAssistance.visibility = View.GONE
                    }
                    activity.binding.assistanceBody.text = assistanceText
                }

                // Subject code 1 switches the affirmation chip icon and code 2 the quote chip
                // icon; any other code changes neither.
                state.categories.forEach { category ->
                    if (category.subjectCode == 1) {
                        activity.binding.chipAffirmation
                            .setChipIconResource(R.drawable.selector_affirmation_icon_update)
                    }
                    if (category.subjectCode == 2) {
                        activity.binding.chipQuote
                            .setChipIconResource(R.drawable.selector_ment_icon_update)
                    }
                }
            }
        }
    }
}
