package lib.page.core

import android.view.View
import android.view.ViewGroup

/**
 * One banner network's adapter in the banner waterfall of [BannerAdController]: the controller
 * initialises it with the activity, attaches it to the banner slot, and hears through the
 * notifiers whether the network filled (the waterfall stops) or failed (the next network is tried).
 * The adapters name the steps differently; each default hands on to the next name.
 */
abstract class AdHost(val name: String, val config: AdConfig3.KeysetConfig) {
    lateinit var mActivity: BaseActivity2
    val activity: BaseActivity2 get() = mActivity
    var isInit = false
    var initialized: Boolean
        get() = isInit
        set(value) { isInit = value }
    var mAdView: View? = null
    var adView: View?
        get() = mAdView
        set(value) { mAdView = value }
    lateinit var container: ViewGroup
    /** The waterfall this adapter reports to. */
    var controller: BannerAdController? = null
    val originConfig = OriginConfig()

    class OriginConfig {
        val adapterConfig = AdapterConfig()
    }

    class AdapterConfig {
        val TIMEOUT = 10000L
    }

    open val networkName: String get() = getAdTypeKey()

    open fun getAdTypeKey(): String = getAdapterName()

    open fun getAdapterName(): String = config.type ?: name

    open fun initialize(activity: BaseActivity2?) {
        activity?.let { initSdk(it) }
    }

    open fun initSdk(activity: BaseActivity2) = bindActivity(activity)

    open fun bindActivity(activity: BaseActivity2) {
        mActivity = activity
    }

    open fun attachView(parentView: ViewGroup) = attach(parentView)

    open fun attach(group: ViewGroup) = show(group)

    open fun show(container: ViewGroup) {
        this.container = container
    }

    fun attachView(view: View, container: ViewGroup) = attachAdView(view, container)

    /** A value of this network's key set, e.g. its ad unit id. */
    fun getString(key: String): String? = config.getValues()[key]

    fun getConfigValue(key: String) = getString(key)

    fun notifyLoaded() {
        controller?.onBannerLoaded(this)
    }

    fun notifyFailed(message: String?) {
        controller?.onBannerFailed(this, message)
    }

    fun reportError(message: String?) = notifyFailed(message)

    fun onError(message: String?) = notifyFailed(message)

    fun notifyClicked() {
        lib.page.core.util.CLog.d("banner clicked: $networkName")
    }

    open fun pause() {}

    open fun destroy() {
        mAdView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mAdView = null
    }

    companion object {
        /** Puts a loaded ad view into the banner slot, in place of the one shown before. */
        @JvmStatic
        fun attachAdView(view: View, parentView: ViewGroup) {
            (view.parent as? ViewGroup)?.removeView(view)
            parentView.removeAllViews()
            parentView.addView(view)
        }
    }
}

/** The key set the adapters name unqualified. */
typealias KeysetConfig = AdConfig3.KeysetConfig
