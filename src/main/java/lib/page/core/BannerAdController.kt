package lib.page.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Rolls the banner ads of one activity every [adTime] ms. The banner network is an ad service and
 * is not rebuilt: this plain stand-in keeps the activity and the running state and shows no ad.
 */
class BannerAdController {
    var createTime = 0L
    var adTime = 20000L
    var activity: Activity? = null
    var defaultAdSetting: DefaultAdSetting? = null
    var isRunning = false
    /** The view the banner would be shown in; this stand-in shows none, so it stays null. */
    var containerView: View? = null
    val handler = Handler(Looper.getMainLooper())

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun start(activity: Activity) {
        this.activity = activity
        isRunning = true
    }

    /** An interstitial is opening over the activity; there is no banner to hold back. */
    fun onAdDialogCreate() {}

    fun stop() {
        isRunning = false
        handler.removeCallbacksAndMessages(null)
    }
}
