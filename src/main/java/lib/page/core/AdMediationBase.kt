package lib.page.core

import android.view.ViewGroup
import android.widget.RelativeLayout
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * One ad network's interstitial that AdDialog tries in its waterfall (AdDialog names it AdModule):
 * a load reports to the dialog through [loadListener] (onLoaded / onLoadFail), a show puts the
 * loaded ad into the dialog's layout. The modules name their steps differently; each default hands
 * on to the next name, so a module overrides one of them.
 */
abstract class AdMediationBase(activity: BaseActivity2?, dialog: AdDialog, var duration: Long, val tag: String?) {
    @get:JvmName("dialogRef")
    val dialog: AdDialog = dialog

    @get:JvmName("activityRef")
    val activity: BaseActivity2 = activity!!

    interface LoadListener {
        fun onLoaded()
        fun onLoadFail(model: FirebaseOpenAdConfig.KeysetModel)
    }

    val loadListener = object : LoadListener {
        override fun onLoaded() = dialog.onLoaded()

        override fun onLoadFail(model: FirebaseOpenAdConfig.KeysetModel) = dialog.onLoadFail(model)
    }
    val adMediationListener get() = loadListener

    fun getListener() = loadListener

    fun adCallback() = loadListener

    fun activity() = activity

    fun getActivity() = activity

    fun dialog() = dialog

    fun getDialog() = dialog

    open fun load(model: FirebaseOpenAdConfig.KeysetModel) = initialize(model)

    open fun initialize(data: FirebaseOpenAdConfig.KeysetModel) = load2(data)

    open fun load2(keysetModel: FirebaseOpenAdConfig.KeysetModel) = loadAd(keysetModel)

    open fun loadAd(keysetModel: FirebaseOpenAdConfig.KeysetModel) = loadListener.onLoadFail(keysetModel)

    /** Loads and shows at once, for a dialog shown without a preload. */
    open fun loadAndShow(model: FirebaseOpenAdConfig.KeysetModel, container: ViewGroup) =
        showInstant(model, container as RelativeLayout)

    open fun showInstant(data: FirebaseOpenAdConfig.KeysetModel, flFullContainer: RelativeLayout) =
        prepareLayout(data, flFullContainer)

    open fun prepareLayout(keysetModel: FirebaseOpenAdConfig.KeysetModel, layout: RelativeLayout) =
        renderView(keysetModel, layout)

    open fun renderView(model: FirebaseOpenAdConfig.KeysetModel, adLayout: RelativeLayout) = loadInto(model, adLayout)

    open fun loadInto(model: FirebaseOpenAdConfig.KeysetModel, layout: RelativeLayout) {
        load(model)
        if (isLoaded()) show(layout)
    }

    open fun isLoaded(): Boolean = isReady()

    open fun isReady(): Boolean = isAdLoaded()

    open fun isAdLoaded(): Boolean = false

    open fun showAd(container: ViewGroup) = show(container as RelativeLayout)

    open fun show(layout: RelativeLayout) {}

    open fun destroy() = release()

    open fun release() {}
}
