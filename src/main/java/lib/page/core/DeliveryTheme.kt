package lib.page.core

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.callalin.delivery.R

/** Text colour of the delivery screens' light theme, in the script of the current language. */
fun TextView.applyCurrentThemewithLanguage() {
    setTextColor(ContextCompat.getColor(context, R.color.delivery_text))
    textLocale = resources.configuration.locales[0]
}

/** A setting row in the light theme: its title in the theme's text colour, with line spacing. */
fun View.applyCurrentThemewithInterval(title: TextView) {
    title.applyCurrentThemewithLanguage()
    title.setLineSpacing(0f, 1.2f)
}

