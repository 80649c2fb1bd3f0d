/*
 * Feeds a RecyclerView of theme choices from a list of SelectableItem and picks one of four card
 * layouts by position. getItemViewType returns a layout resource ID. onCreateViewHolder turns that
 * ID into the matching binding and holder, with the shared ThemeViewmodel set as vm.
 * onBindViewHolder then puts the item at that position into the holder. submitList replaces the
 * whole list and rebinds every row.
 */
package net.melsara.category.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.SelectableItem
import net.melsara.R
import net.melsara.category.ThemeViewmodel
import net.melsara.databinding.LayoutThemeAllCardBinding
import net.melsara.databinding.LayoutThemeCardBinding
import net.melsara.databinding.LayoutThemePhotoCardBinding
import net.melsara.databinding.LayoutThemeUserPickBinding

class ThemeAdapter(val viewModel : ThemeViewmodel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = mutableListOf<SelectableItem>()

    override fun getItemCount(): Int = items.size

    /**
     * The id is just the position, so position 3 gives 3L, and an item's id changes whenever it
     * moves.
     */
    override fun getItemId(position: Int): Long {
        return position * 1L
    }

    /**
     * The layout ID doubles as the view type. With five items, position 0 is the all card, 1 is
     * the photo card, 2 and 3 are theme cards, and 4 is the user pick. The position checks run
     * first, so with two items position 1 is the photo card and no user pick appears.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            R.layout.layout_theme_all_card
       }else if(position == 1){
            R.layout.layout_theme_photo_card
       }else{
           if(position == itemCount - 1){
               R.layout.layout_theme_user_pick
            }else{
                R.layout.layout_theme_card
            }

        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Three holder types take the item straight into their binding. UserPickHolder.bind also
        // reads the stored color. getOrNull leaves the holder unchanged if the position is past
        // the end of the list.
        if (holder is AllHolder) {
            items.getOrNull(position)?.let {
                holder.binding.data = it
            }
        } else if (holder is PhotoHolder) {
            items.getOrNull(position)?.let {
                holder.binding.data = it
            }
        } else if (holder is ThemeHolder) {
            items.getOrNull(position)?.let {
                holder.binding.data = it
            }
        } else if (holder is UserPickHolder) {
            items.getOrNull(position)?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than the three matched IDs falls through to the plain theme card.
        val layoutInflater = LayoutInflater.from(parent.context)
        if (viewType == R.layout.layout_theme_all_card) {
            val binding = LayoutThemeAllCardBinding.inflate(layoutInflater)
            binding.vm = viewModel
            return AllHolder(binding)
        } else if (viewType == R.layout.layout_theme_photo_card) {
            val binding = LayoutThemePhotoCardBinding.inflate(layoutInflater)
            binding.vm = viewModel
            return PhotoHolder(binding)
        } else if (viewType == R.layout.layout_theme_user_pick) {
            val binding = LayoutThemeUserPickBinding.inflate(layoutInflater)
            binding.vm = viewModel
            return UserPickHolder(binding)
        } else {
            val binding = LayoutThemeCardBinding.inflate(layoutInflater)
            binding.vm = viewModel
            return ThemeHolder(binding)
        }
    }

    /**
     * toMutableList copies the list, so later changes to the caller's list don't reach the
     * adapter. notifyDataSetChanged rebinds every row, which makes the user-pick card read its
     * stored color again.
     */
    fun submitList(list: List<SelectableItem>) {
        this.items = list.toMutableList()
        notifyDataSetChanged()
    }
}
