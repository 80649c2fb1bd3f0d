/*
 * Binds the last theme card, which offers a user-picked background color. bind stores the item in
 * the binding and then reads the saved color from PrefsStore2 under KEY_BG_PICKER_SELECTION.
 * BG_PICKER_DEFAULT serves both as the fallback and as the marker that no color was picked.
 */
package net.melsara.category.theme

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.PrefsStore2
import lib.page.core.SelectableItem
import net.melsara.R
import net.melsara.category.ThemeViewmodel
import net.melsara.databinding.LayoutThemeUserPickBinding

class UserPickHolder(val binding : LayoutThemeUserPickBinding):
    RecyclerView.ViewHolder(binding.root) {

   fun bind(data: SelectableItem) {
        binding.data = data
       // A stored color other than the default tints the oval and fills the sample, and the oval
       // is shown. Otherwise the sample turns black and the oval is hidden.
       if ( PrefsStore2.getInt(ThemeViewmodel.BG_PICKER_DEFAULT,ThemeViewmodel.KEY_BG_PICKER_SELECTION) != ThemeViewmodel.BG_PICKER_DEFAULT){
           binding.imgPalletOval.setColorFilter(PrefsStore2.getInt(ThemeViewmodel.BG_PICKER_DEFAULT,ThemeViewmodel.KEY_BG_PICKER_SELECTION))
           binding.imgSample.setBackgroundColor(PrefsStore2.getInt(ThemeViewmodel.BG_PICKER_DEFAULT,ThemeViewmodel.KEY_BG_PICKER_SELECTION))
           binding.imgPalletOval.visibility = View.VISIBLE
       }else{
           binding.imgSample.setBackgroundColor(Color.BLACK)
           binding.imgPalletOval.visibility = View.GONE
       }

        // The selected flag swaps the palette background drawable and shows or hides the check
        // mark.
        if(data.selected){
            binding.bgPallette.setImageResource(R.drawable.bg_palette)
            binding.checkPallet.visibility = View.VISIBLE
        }else{
            binding.bgPallette.setImageResource(R.drawable.button_font_color_palette_default)
            binding.checkPallet.visibility = View.GONE
        }

    }
}
