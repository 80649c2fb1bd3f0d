package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import net.melsara.databinding.PopupCategoryBinding

/**
 * Drop-down of the category screen with one row per section: 0 affirmations, 1 quotes, 2 my list.
 * The quote row shows only when the screen has quote groups. A tap hands the row and its index to
 * onSelect and closes the popup.
 */
class CategoryPopupWindow(
    context: Context,
    hasQuote: Boolean,
    private val onSelect: (View, Int) -> Unit
) : PopupWindow(context) {
    val binding = PopupCategoryBinding.inflate(LayoutInflater.from(context))

    init {
        contentView = binding.root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.fieldQuote.visibility = if (hasQuote) View.VISIBLE else View.GONE
        listOf(binding.fieldAffirmation, binding.fieldQuote, binding.fieldMylist).forEachIndexed { index, row ->
            row.setOnClickListener {
                onSelect(it, index)
                dismiss()
            }
        }
    }
}
