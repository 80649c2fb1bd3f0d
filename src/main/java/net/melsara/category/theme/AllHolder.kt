/*
 * Wraps the data-bound card that ThemeAdapter shows at position zero; bind does nothing.
 */
package net.melsara.category.theme

import androidx.recyclerview.widget.RecyclerView
import net.melsara.databinding.LayoutThemeAllCardBinding

class AllHolder(val binding : LayoutThemeAllCardBinding):
    RecyclerView.ViewHolder(binding.root) {

   fun bind() {

    }
}
