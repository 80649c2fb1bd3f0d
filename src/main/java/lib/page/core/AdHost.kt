package lib.page.core

import android.view.View
import android.view.ViewGroup

/**
 * One banner network's adapter in the banner waterfall of [BannerAdController]: the controller
 * initialises it with the activity, attaches it to the banner slot, and hears through the
 * notifiers whether the network filled (the waterfall stops) or failed (the next network is tried).
 * The adapters name the steps differently; each default hands on to the next name.
 */
abstract class AdHost(val name: String, @get:JvmName("keyset") val config: AdConfig3.KeysetConfig) {
    lateinit var mActivity: BaseActivity2
    var activity: BaseActivity2
        get() = mActivity
        set(value) { mActivity = value }
    val context: BaseActivity2 get() = mActivity
    var isInit = false
    var initialized: Boolean
        get() = isInit
        set(value) { isInit = value }
    @set:JvmName("setIsInitialized")
    var isInitialized by ::isInit
    var sdkInitialized by ::isInit
    var mAdView: View? = null
    var adView: View?
        get() = mAdView
        set(value) { mAdView = value }
    lateinit var container: ViewGroup
    var view by ::mAdView
    var currentView by ::mAdView
    /** The key set under the names the adapters read it by. */
    val adConfig get() = config
    fun getConfig() = config
    val adSettings get() = RectAdConfigManager.getInstance()
    val adKey get() = name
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

    open fun key(): String = getSourceName()

    open fun getSourceName(): String = networkName()

    open fun networkName(): String = getAdapterName()

    open fun initialize(activity: BaseActivity2) = initSdk(activity)

    open fun initSdk(activity: BaseActivity2) = init(activity)

    open fun init(activity: BaseActivity2) = prepare(activity)

    open fun prepare(activity: BaseActivity2) = onCreate(activity)

    open fun onCreate(activity: BaseActivity2) = bindActivity(activity)

    open fun bindActivity(activity: BaseActivity2) {
        mActivity = activity
    }

    /** Loads this network's banner into the slot; the adapters take the step under one of these names. */
    open fun loadBanner(container: ViewGroup) = attachView(container)

    open fun attachView(parentView: ViewGroup) = attach(parentView)

    open fun attach(group: ViewGroup) = show(group)

    open fun show(container: ViewGroup) {
        this.container = container
    }

    fun attachView(view: View?, container: ViewGroup) = attachAdView(view, container)

    /** A value of this network's key set, e.g. its ad unit id. */
    fun getString(key: String): String? = config.getValues()[key]

    fun getConfigValue(key: String) = getString(key)

    fun findString(key: String) = getString(key)

    fun getAdKey(key: String): String = getString(key) ?: ""

    fun notifyLoaded() {
        controller?.onBannerLoaded(this)
    }

    fun notifyFailed(message: String?) {
        controller?.onBannerFailed(this, message)
    }

    fun reportError(message: String?) = notifyFailed(message)

    fun onError(message: String?) = notifyFailed(message)

    fun fail(message: String?) = notifyFailed(message)
    fun notifyFail(message: String?) = notifyFailed(message)
    fun showError(message: String?) = notifyFailed(message)
    fun notifyLoadFailed(message: String?) = notifyFailed(message)
    fun onFailed(message: String?) = notifyFailed(message)
    fun notifyAdError(message: String?) = notifyFailed(message)
    fun onLoaded() = notifyLoaded()
    fun notifyAdLoaded() = notifyLoaded()
    fun onBannerLoaded() = notifyLoaded()

    fun notifyClicked() {
        lib.page.core.util.CLog.d("banner clicked: $networkName")
    }

    fun onClicked() = notifyClicked()
    fun notifyAdClicked() = notifyClicked()
    fun notifyClick() = notifyClicked()
    fun reportClick() = notifyClicked()
    fun onBannerClicked() = notifyClicked()

    /** The network showed its banner: it has filled. */
    fun reportShow() = notifyLoaded()
    fun onAdShown() = notifyLoaded()

    /** The base's members under their obfuscated names (APS, Cauly): ad view, activity, click, failure, load. */
    var a by ::mAdView
    val e get() = mActivity
    fun g() = notifyClicked()
    fun h(message: String?) = notifyFailed(message)
    fun i() = notifyLoaded()

    fun log(message: String) = lib.page.core.util.CLog.d("$networkName: $message")

    open fun pause() = onPause()
    open fun onPause() = onPause2()
    open fun onPause2() {}

    /** Frees the network's ad; [destroy] also takes the view out of the slot. */
    open fun release() = onDestroy2()
    open fun onDestroy2() = removeViews()
    open fun removeViews() {}

    open fun destroy() {
        release()
        mAdView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mAdView = null
    }

    companion object {
        /** Puts a loaded ad view into the banner slot, in place of the one shown before. */
        @JvmStatic
        fun attachAdView(view: View?, parentView: ViewGroup) {
            if (view == null) return
            (view.parent as? ViewGroup)?.removeView(view)
            parentView.removeAllViews()
            parentView.addView(view)
        }

        /** Adds a network's view to the slot beside the ones there (a mediation keeps several). */
        @JvmStatic
        fun addAdView(view: View?, parentView: ViewGroup?) {
            if (view == null || parentView == null) return
            (view.parent as? ViewGroup)?.removeView(view)
            parentView.addView(view)
        }

        fun addToContainer(view: View?, parentView: ViewGroup?) = addAdView(view, parentView)
        fun attachToContainer(view: View?, parentView: ViewGroup?) = addAdView(view, parentView)
        fun attachBanner(view: View?, parentView: ViewGroup?) = addAdView(view, parentView)
    }
}

/** The key set the adapters name unqualified. */
typealias KeysetConfig = AdConfig3.KeysetConfig
typealias AdConfig2 = AdConfig3.KeysetConfig
