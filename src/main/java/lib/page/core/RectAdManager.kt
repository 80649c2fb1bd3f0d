/*
 * Rotates rectangle ads through a queue of screen keys. attach fills rollingQueue from the config
 * manager's rolling list, falling back to a comma-separated local string when that list is empty,
 * and loads the first banner. loadNextBanner polls one key, builds a banner for its keyset config
 * and requests it into the container, moving on to the next key when there is no config or no
 * banner. onAdLoaded shows or hides the container, and removeBanner resets initialized so that the
 * next attach refills the queue.
 */
package lib.page.core

import android.content.Context
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.os.Handler
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import lib.page.core.util.CLog
import lib.page.core.util.Utils
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedList

class RectAdManager {
    data class RectAdLoadedEvent(val banner: AbstractRectAd? = null)
    var activity: BaseActivity2? = null
    var adContainer: ViewGroup? = null
    val containerId = R.id.rect_ad_container
    var initialized = false
    var debugInfoView: TextView? = null
    var elapsedSeconds = 0L
    var createTime = 0L

    companion object {
        /**
         * The keyset type picks the class, and for the two exelbid types a banner_mediation value
         * of P in any case picks the mediation class. Example: type exelbid_banner_mid with value
         * p gives MediationBannerAd. The admob types return null on Android Go unless
         * SPECIFIC_OS_NOT_SHOW_AD is stored as false, and unknown types return null.
         */
        fun createBanner(key:String, adType: AdConfig3.KeysetConfig): AbstractRectAd? {
            return when (adType.type) {
                "exelbid_mid" -> {
                    val mediation = adType.values["banner_mediation"]?.uppercase()
                    if (mediation == "P") ExelbidMediationRectAd(key, adType) else ExelbidRectAd(key, adType)
                }
                "exelbid_banner_mid" -> {
                    val mediation = adType.values["banner_mediation"]?.uppercase()
                    if (mediation == "P") MediationBannerAd(key, adType) else ExelbidBannerAd(key, adType)
                }

                "aps_mid" -> ApsRectAd(key, adType)
                "admob_n_mid" -> {
                    if ((Utils.checkAndroidGo() && PrefsStore2.getBoolean("SPECIFIC_OS_NOT_SHOW_AD", true))) return null
                    AdmobNativeRectAd(key, adType)
                }

                "admob_mid" -> {
                    if ((Utils.checkAndroidGo() && PrefsStore2.getBoolean("SPECIFIC_OS_NOT_SHOW_AD", true))) return null
                    AdmobBannerRectAd(key, adType)
                }

                else -> null
            }
        }
    }

    /**
     * Keys still to try in this round; each loadNextBanner removes one, and only attach refills
     * the queue.
     */
    val rollingQueue = LinkedList<String>()
    /**
     * Start of the interval that the debug view shows as elapsed seconds.
     */
    var lastTickTime = System.currentTimeMillis()
    init {
        fh1.b().i(this)
    }

    fun loadNext() {
        // Errors are swallowed, and nothing happens once the queue is empty.
        try {
            if(this.rollingQueue.isNotEmpty())
                this.loadNextBanner()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows state only when KEY_VISIBLE_AD_INFO is on: 0 is blue request, 1 is red request, and 2
     * is black with seconds since the previous state 2 or since construction. Example: 4500 ms
     * gives 4 by integer division.
     */
    fun showDebugInfo(state:Int, unit: String?) {
        if(PrefsStore2.getBoolean("KEY_VISIBLE_AD_INFO", false)) {
            if(state == 2) {
                this.debugInfoView?.setBackgroundColor(Color.BLACK)
                this.elapsedSeconds = (System.currentTimeMillis() - lastTickTime) / 1000;
                lastTickTime = System.currentTimeMillis()

                this.debugInfoView?.text = unit + " :: ${this.elapsedSeconds}"
            } else if(state == 0) {
                this.debugInfoView?.setBackgroundColor(Color.BLUE)
                this.debugInfoView?.text = unit + " request"
            } else if(state == 1) {
                this.debugInfoView?.setBackgroundColor(Color.RED)
                this.debugInfoView?.text = unit + " request"
            }
            this.debugInfoView?.visibility = View.VISIBLE
        } else {
            this.debugInfoView?.visibility = View.GONE
        }
    }

    fun loadNextBanner() {
        val currentScreen = this.rollingQueue.poll()
        if (currentScreen != null) {
            // An empty key ends this call without trying the next key.
            if(currentScreen.isNotEmpty()) {
                try {
                    // Only request a banner while at least one display is on
                    val isLcdOn =
                        (AppContextHolder.getAppContext()
                            .getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                            .displays.any { it.state != Display.STATE_OFF }
                    // With every display off, nothing is requested and the rotation waits for the
                    // next call.
                    if (isLcdOn) {
                        val config = RectAdConfigManager.getInstance().adConfig.keysetMap?.get(currentScreen)
                        if (config != null) {
                            createBanner(currentScreen, config)?.also {
                                // Without an activity, the banner is built but neither attached
                                // nor requested, and no next key is tried.
                                activity?.let { current ->
                                    it.attachActivity(current)
                                    it.requestAd(adContainer)
                                }
                            } ?: run {
                                this.loadNext()
                            }
                        } else {
                            this.loadNext()
                        }
                    } else {
                        CLog.d("JHCHOI", "LCD OFF!!")
                    }
                } catch (e: Exception) {
                    // The failure is reported to Crashlytics and the next key is tried.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    this.loadNext()
                }
            }
        }
    }

    fun attach(activity: BaseActivity2) {
        this.activity = activity
        adContainer = activity.findViewById(containerId)

        val shouldPre = adContainer?.visibility == View.VISIBLE
        // Setup runs only while the container is visible, and only once until removeBanner resets
        // initialized.
        if (shouldPre && !initialized) {
            initialized = true
            this.debugInfoView = activity.findViewById(R.id.rect_ad_type)

            val refresher = RectAdConfigManager.getInstance()
            rollingQueue.clear()
            if(refresher.rollingList.isEmpty()) {
                val rollingStr = RectAdConfigManager.context.getString(R.string.rolling_list_local)
                refresher.rollingList.clear()
                // Example: "a,b" gives keys a and b; spaces are kept, and an empty piece becomes
                // an empty key.
                rollingStr.split(",").forEach {
                    refresher.rollingList.add(it)
                }
            }

            refresher.rollingList.forEach { rollingQueue.offer(it) }
            this.loadNextBanner()
        }
    }

    /** BaseActivity2 starts the rotation on resume and removes the banner on pause. */
    fun start(activity: BaseActivity2) = attach(activity)

    fun stop() = removeBanner()

    fun removeBanner() {
        CLog.e("JHCHOI", "removeBannerOnPause")
        // Needs attach to have set activity, or the !! throws; pending handler callbacks are
        // cleared first.
        handler.removeCallbacksAndMessages(null)
        fh1.b().e(RemoveBannerEvent(this.activity!!))
        initialized = false
    }

    @kh4(threadMode = ThreadMode.MAIN)
    fun onAdLoaded(event: RectAdLoadedEvent) {
        // A null banner hides both the container and its parent view, while any banner shows both.
        if(event.banner == null) {
            this.adContainer?.visibility = View.GONE
            val parent = this.adContainer?.parent
            if(parent is ViewGroup) {
                parent.visibility = View.GONE
            }
        } else {
            this.adContainer?.visibility = View.VISIBLE
            val parent = this.adContainer?.parent
            if (parent is ViewGroup) {
                parent.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs this manager.
     */
    val handler = Handler()

    @kh4(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RectAdRefreshEvent) {
    }
}
