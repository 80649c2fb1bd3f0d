/*
 * Wraps the data-bound plain theme card used for middle positions; bind does nothing.
 */
package net.melsara.category.theme

import androidx.recyclerview.widget.RecyclerView
import net.melsara.databinding.LayoutThemeCardBinding

class ThemeHolder(val binding : LayoutThemeCardBinding):
    RecyclerView.ViewHolder(binding.root) {

   fun bind() {

    }
}
