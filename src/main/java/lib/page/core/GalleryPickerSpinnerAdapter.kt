/*
 * Spinner adapter for the gallery picker's album list. The closed spinner shows one album's name
 * and count, and the open list marks the row at selectedIndex as selected and bold. Both views are
 * inflated fresh on every call, convertView is ignored, and a row index outside values leaves the
 * row unfilled. Text styling depends on vg4.x0 applied to the package name, and the icon tint
 * depends on tintIcon.
 */
package lib.page.core

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.annotation.LayoutRes

import lib.page.core.databinding.ItemBgSpinnerBinding
import lib.page.core.databinding.ItemSpinnerInnerBinding
import lib.page.core.gallery.GalleryPickerActivity

class GalleryPickerSpinnerAdapter(context: GalleryPickerActivity, @LayoutRes resource: Int, val values: MutableList<AlbumItem>, val tintIcon: Boolean) : ArrayAdapter<AlbumItem>(context, resource, values) {
    /**
     * Nothing in this adapter changes it; only getDropDownView reads it to pick the highlighted
     * row.
     */
    var selectedIndex = 0

    override fun getCount(): Int {
        return values.size
    }

    /**
     * Indexes values directly, so an out-of-range index throws, unlike the two view methods, which
     * use getOrNull.
     */
    override fun getItem(i: Int): AlbumItem? {
        return values[i]
    }

    override fun getView(rowIndex: Int, convertView: View?, root: ViewGroup): View {
        val binding = ItemBgSpinnerBinding.inflate(LayoutInflater.from(root.context), root, false)
        // Any exception while filling the row is printed and swallowed, and the partly filled view
        // is still returned.
        try {
            if (vg4.x0(context.packageName, "melsara", false)) {
                binding.textName.setTextColor(Color.BLACK)
                binding.textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
            // An album named Camera with count 12 shows as "Camera (12)".
            values.getOrNull(rowIndex)?.let { item ->
                binding.textName.text = item.name + " (${item.count})"
            }
            if (tintIcon) {
                binding.dropdownIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return binding.root
    }

    override fun getDropDownView(rowIndex: Int, convertView: View?, root: ViewGroup): View {
        val binding = ItemSpinnerInnerBinding.inflate(LayoutInflater.from(root.context), root, false)
        try {
            values.getOrNull(rowIndex)?.let { item ->
                binding.textExpandItem.text = item.name + " (${item.count})"

                if (rowIndex == selectedIndex) {
                    binding.root.isSelected = true
                    // The selected row gets black text when vg4.x0 is true and
                    // R.color.selector_color_spinner_text otherwise; other rows keep the layout's
                    // color.
                    val color = if (vg4.x0(context.packageName, "melsara", false)) Color.BLACK else context.getColor(R.color.selector_color_spinner_text)
                    binding.textExpandItem.setTextColor(color)
                    binding.textExpandItem.setTypeface(null, Typeface.BOLD)
                } else {
                    binding.root.isSelected = false
                    binding.textExpandItem.setTypeface(null, Typeface.NORMAL)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return binding.root
    }
}
