package net.melsara.category.theme

import android.widget.ImageView
import androidx.databinding.BindingAdapter

/** A theme card shows the drawable named after its theme (ThemeViewmodel.THEMES). */
@BindingAdapter("themeImage")
fun setThemeImage(view: ImageView, name: String?) {
    view.setImageResource(view.resources.getIdentifier(name ?: "", "drawable", view.context.packageName))
}
