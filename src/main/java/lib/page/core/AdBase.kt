package lib.page.core

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * One ad network's full-screen ad that AdFullDialog tries in its waterfall: load() reports to the
 * dialog (onLoaded / onLoadFail), show() puts the loaded ad into the dialog's layout. The modules
 * name their steps differently; each default hands on to the next name, so a module overrides one.
 */
abstract class AdBase {
    open fun load(model: FirebaseOpenAdConfig.KeysetModel) = loadAd(model)

    open fun loadAd(keysetModel: FirebaseOpenAdConfig.KeysetModel) {}

    open fun isLoaded(): Boolean = isReady()

    open fun isReady(): Boolean = false

    open fun show(activity: FragmentActivity, layout: RelativeLayout) = attachTo(activity, layout)

    open fun attachTo(activity: FragmentActivity, layout: RelativeLayout) = showAd(activity, layout)

    open fun showAd(activity: FragmentActivity, layout: RelativeLayout) {}

    open fun destroy() = clearNativeUnit()

    open fun clearNativeUnit() {}
}
