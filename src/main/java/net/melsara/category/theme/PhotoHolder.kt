/*
 * Wraps the data-bound card that ThemeAdapter shows at position one; bind does nothing.
 */
package net.melsara.category.theme

import androidx.recyclerview.widget.RecyclerView
import net.melsara.databinding.LayoutThemePhotoCardBinding

class PhotoHolder(val binding : LayoutThemePhotoCardBinding):
    RecyclerView.ViewHolder(binding.root) {

   fun bind() {

    }
}
