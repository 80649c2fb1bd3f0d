/*
 * Base class for a rectangular ad slot. attachActivity must run first: it subscribes the ad to the
 * event bus and reads the app version. requestAd then stores the target container and logs a
 * request. The subclass's network code reports back through onLoad, onFail or onClick, and the
 * finished flag lets only the first of onLoad or onFail take effect. Ads coordinate over the bus:
 * a loaded ad posts a RectAdPauseEvent naming itself, and each other subscribed ad on an activity
 * of the same class hides, releases and detaches its view.
 */
package lib.page.core

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class AbstractRectAd(
    adId: String,
    adKeySet: AdConfig3.KeysetConfig,
) {
    /**
     * Assigned only in attachActivity, so reading it earlier throws; requestAd, onFail, onLoad and
     * onPauseEvent all depend on that call coming first.
     */
    lateinit var mActivity: BaseActivity2
    val adId: String?
    var appVersion: String? = null
    val config: AdConfigStore
    var container: ViewGroup? = null
    var destroyed = false
    /**
     * Set by the first onLoad or onFail and by hide; after that, both callbacks return without
     * doing anything.
     */
    var finished = false
    val keyMap: HashMap<String, String>
    var unitId: String? = null
    var view: View? = null
    val TAG = "JDOE_RECT_AD"
    val REQUEST_AD_PREFIX = "request_ad_"
    val LOADED_AD_PREFIX = "loaded_ad_"
    val ERROR_AD_PREFIX = "error_ad_"
    val CLICK_AD_PREFIX = "onclick_ad_"

    init {
        this.adId = adId
        this.config = AdConfigStore.getInstance()
        // Holds the keyset's cached flattened map, which resolveString consults before falling
        // back to resources.
        this.keyMap = adKeySet.getValues()
    }

    open fun requestAd(container: ViewGroup?) {
        this.container = container
        val sb = StringBuilder()
        sb.append(this.adId)
        sb.append(" onRequest!!")
        CLog.d(TAG, sb.toString())
        // Throws if the activity has no controller. The debug code 0 marks a request, while onFail
        // passes 1 and onLoad passes 2.
        val rectAdController = mActivity.rectAdController!!
        rectAdController.showDebugInfo(0, this.adId)
        this.logEvent(REQUEST_AD_PREFIX)
    }

    fun attachView(view: View?, container: ViewGroup?) {
        if (container != null) {
            val lp = LayoutParamsHelper.createLayoutParams(-1, -1, 12)
            val sb = StringBuilder()
            sb.append("GROUP :: ")
            sb.append(container)
            sb.append(" VIEW :: ")
            sb.append(view)
            sb.append(" :: ")
            sb.append(lp)
            CLog.e(TAG, sb.toString())
            container.addView(view, lp)
        }
    }

    fun resolveString(key: String): String? {
        var str: String? = this.keyMap[key]
        // A missing or empty key falls back to the string resource of the same name, so key
        // "banner_id" is looked up as @string/banner_id.
        if (str == null || str.isEmpty()) {
            val resId =
                AppContextHolder.getAppContext().resources.getIdentifier(
                    "@string/$key", "string", AppContextHolder.getAppContext().packageName
                )
            str = AppContextHolder.getAppContext().getString(resId)
        }
        return str
    }

    open fun attachActivity(activity: BaseActivity2?) {
        // Registration lets the @Subscribe methods receive posted pause events; the only
        // unregister call is in onPauseEvent.
        EventBus.getDefault().register(this)
        this.mActivity = activity!!
        val context = AppContextHolder.getAppContext()
        var version = ""
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // Concatenating turns a null versionName into "null". If the package lookup fails, the
            // version stays the empty string.
            version = "" + info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        appVersion = version
    }

    fun getActivity(): BaseActivity2 = mActivity

    /** A network's view has loaded: it becomes this ad's view. */
    fun onLoad(view: View) {
        // The view must be stored first, because onLoad() only shows and announces a non-null
        // view.
        this.view = view
        onLoad()
    }

    fun onAdClicked() = onClick()

    fun onClick() {
        val sb = StringBuilder()
        sb.append(unitId)
        sb.append(" onClick!!")
        CLog.d(TAG, sb.toString())
        logEvent(CLICK_AD_PREFIX)
    }

    /**
     * Acts only once. It posts a loaded event with no ad, then calls onPauseEvent directly with a
     * null banner, so this ad hides, releases and unregisters itself before the controller removes
     * the banner.
     */
    fun onFail(msg: String) {
        if (!finished) {
            finished = true
            val sb = StringBuilder()
            sb.append(adId)
            sb.append(" onFail!! :: ")
            sb.append(msg)
            CLog.d(TAG, sb.toString())
            val prefix = ERROR_AD_PREFIX
            val params = Bundle()
            params.putString("PACKAGE", AppContextHolder.getAppContext().packageName)
            params.putString("APP_VERSION", appVersion)
            params.putString("ERROR_MSG", msg)
            EventLogger.sendEventLog(prefix + adId + if (AdEventFlags.appendNaSuffix) "_na" else "", params)
            val rectAdController = mActivity.rectAdController
            EventBus.getDefault()
                .post(RectAdManager.RectAdLoadedEvent(null as AbstractRectAd?))
            onPauseEvent(RectAdPauseEvent(mActivity, null as AbstractRectAd?))
            if (rectAdController != null) {
                rectAdController.showDebugInfo(1, adId)
                val rectAdController2 = mActivity.rectAdController!!
                rectAdController2.removeBanner()
            }
        }
    }

    fun onLoad() {
        if (!finished) {
            finished = true
            val sb = StringBuilder()
            sb.append(adId)
            sb.append(" onLoad!!")
            CLog.d(TAG, sb.toString())

            // Any exception here is swallowed; since finished is already true, the load is not
            // retried.
            try {
                val v = view
                if (v != null) {
                    v.visibility = View.VISIBLE
                    val rectAdController = mActivity.rectAdController
                    if (rectAdController != null) {
                        // The pause event names this ad as the banner, so every other subscribed
                        // ad on an activity of the same class tears down while this one stays.
                        EventBus.getDefault()
                            .post(RectAdManager.RectAdLoadedEvent(this as AbstractRectAd?))
                        EventBus.getDefault()
                            .post(RectAdPauseEvent(mActivity, this as AbstractRectAd?))
                        rectAdController.showDebugInfo(2, adId)
                        logEvent(LOADED_AD_PREFIX)
                    }
                }
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Setting finished makes later load or fail callbacks no-ops. The view becomes GONE but stays
     * in its container.
     */
    open fun hide() {
        this.finished = true
        this.view?.visibility = View.GONE


    }

    fun logEvent(event: String) {
        val params = Bundle()
        params.putString("PACKAGE", AppContextHolder.getAppContext().packageName)
        // Builds the event name from its parts: prefix "loaded_ad_" with adId "main" gives
        // "loaded_ad_main", or "loaded_ad_main_na" when the flag is set; a null adId appears as
        // "null".
        EventLogger.sendEventLog(event + adId + if (AdEventFlags.appendNaSuffix) "_na" else "", params)
    }

    /**
     * Called from onPauseEvent right after hide, so a subclass frees its network resources here.
     */
    abstract fun release()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPauseEvent(event: RectAdBaseEvent) {
        throw NullPointerException()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPauseEvent(event: RectAdPauseEvent) {
        val sb = StringBuilder()
        sb.append("onPauseEvent!! :: $adId :: ${mActivity::class.java.simpleName}_${event.banner}")
        CLog.d(TAG, sb.toString())
        try {
            val canEvent =
                mActivity::class.java.simpleName == event.activity::class.java.simpleName
            // A null banner tears down every matching ad; otherwise all of them except the named
            // one are torn down.
            if (canEvent && (event.banner == null || event.banner != this)) {
                hide()
                release()
                EventBus.getDefault().unregister(this)
                if (view != null) {
                    // The view is only detached and cleared when a container was set; without one,
                    // the reference is kept.
                    container?.let {
                        it.removeView(view)
                        view = null
                    }
                }
            }
        } catch (e: Exception) {
            // Failures during teardown are recorded to Crashlytics and not rethrown.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {
        /**
         * Adds the view with wrap-content size and rule 13; does nothing when the container is
         * null.
         */
        fun addCentered(view: ViewGroup?, container: ViewGroup?) {
            if (container != null) {
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(13)
                container.addView(view, params)
            }
        }
    }


}
