package lib.page.core

import android.view.View
import android.widget.TextView
import com.taboola.android.listeners.TBLNativeListener

/** Hands a click on the app's branding text to the Taboola item's own view, which opens the item. */
class BrandingClickAction(private val item: TextView) : (View) -> Unit {
    override fun invoke(view: View) {
        item.performClick()
    }
}

/** Hands a click on the app's description text to the Taboola item's own view. */
class DescriptionClickAction(private val item: TextView) : (View) -> Unit {
    override fun invoke(view: View) {
        item.performClick()
    }
}

/** Hands a click on the app's title text to the Taboola item's own view and reports the click. */
class TitleClickAction(private val item: TextView, private val owner: TaboolaNativeAd) : (View) -> Unit {
    override fun invoke(view: View) {
        item.performClick()
        owner.notifyClicked()
    }
}

/** The listener a Taboola native unit is built with: item clicks are left to the SDK. */
class TaboolaBuildListener : TBLNativeListener()
