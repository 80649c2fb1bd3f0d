/*
 * Loads a PubMatic OpenWrap banner into a full-screen ad dialog and shows it on request. load
 * reads the ad unit id from the keyset, starts a two-second watchdog coroutine on the dialog's
 * lifecycle scope and initializes the SDK. On init success the watchdog is cancelled, the layout
 * is inflated and the banner is requested, and BannerListener then sets loaded and reports back to
 * the dialog. show attaches the view only once loaded is true. A missing id, an init failure, a
 * watchdog timeout and a banner failure are each reported through dialog.onLoadFail.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import java.net.MalformedURLException
import java.net.URL
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutPubmatic320x480MrecBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig.KeysetModel
import lib.page.core.util.ViewExtensions.onThrottleClick

class PubmaticMrec320x480Ad(val context: Context, val dialog: AdFullDialog) :
    AdBase() {

    /**
     * Stays null until SDK initialization succeeds and the layout is inflated, so destroy does
     * nothing to the banner before then.
     */
    var binding: LayoutPubmatic320x480MrecBinding? = null

    /**
     * Set only by BannerListener.onAdReceived and never reset here; show checks it before
     * attaching anything.
     */
    var loaded = false

    // OpenWrap publisher and profile ids
    val publisherId = "YOUR_PUBLISHER_ID"
    val profileId = 10054
    override fun destroy() {
        CLog.d("Destory")
        binding?.banner?.destroy()
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun load(model: KeysetModel) {

        CLog.d("Load Start ${model.adSize}: ${this}")
        val adUnitId = model.keySet["ad_unit_id"] as String?
        if (adUnitId != null) {
            OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.All)

            // Reports a load failure if the SDK has not finished initializing after two seconds
            val initTime = System.currentTimeMillis();
            val openWrapJob = dialog.lifecycleScope.launch(Dispatchers.IO) {
                // Polls every 500 ms until two seconds have passed since initTime, so a stalled
                // init is reported about two seconds after load starts.
                while (System.currentTimeMillis() - initTime < 2000) {
                    delay(500);
                    CLog.w("JDOE_AD : delay loop")
                }

                // The job runs on IO, so onLoadFail is switched to the main thread; the isActive
                // check skips the report if the job was cancelled after its last delay.
                if (isActive && (System.currentTimeMillis() - initTime) >= 2000) {
                    CLog.w("JDOE_AD : fail init")
                    withContext(Dispatchers.Main) {
                        dialog.onLoadFail(model)
                    }
                }
            }

            OpenWrapSDK.initialize(
                AppContextHolder.appContext,
                OpenWrapSDKConfig.Builder(publisherId, listOf(profileId)).build(),
                object : OpenWrapSDKInitializer.Listener {
                    override fun onFailure(pobError: POBError) {
                        CLog.e("JDOE_AD", "OpenWrapSDK.initialize onFailure error = ${pobError.errorMessage} error.errorCode ${pobError.errorCode}")
                        // Cancelled before reporting, so the watchdog cannot also call onLoadFail. If
                        // the watchdog has already finished, it has reported the failure.
                        if (!openWrapJob.isCompleted) {
                            openWrapJob.cancel()
                            dialog.onLoadFail(model)
                        }
                    }

                    override fun onSuccess() {
                        CLog.e("JDOE_AD", "OpenWrapSDK.initialize onSuccess")
                        // Stops the watchdog so that a successful init is not later reported as a
                        // failure.
                        openWrapJob.cancel()

                        // The store URL is built from the app's package name; if it is malformed,
                        // the stack trace is printed and the info is set without it.
                        val applicationInfo = POBApplicationInfo()
                        try {
                            applicationInfo.storeURL =
                                URL("https://play.google.com/store/apps/details?id=" + context.packageName)
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                        }
                        OpenWrapSDK.setApplicationInfo(applicationInfo)

                        // Inflated without a parent; show later adds its root to the dialog's
                        // layout.
                        binding = LayoutPubmatic320x480MrecBinding.inflate(
                            context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE
                            ) as LayoutInflater
                        )

                        // Both close buttons forward to the dialog through throttled click
                        // handlers.
                        binding?.adClose?.onThrottleClick {
                            dialog.onAdCloseClick()
                        }
                        binding?.progressCloseBtn?.onThrottleClick {
                            dialog.onProgressCloseClick()
                        }

                        val adSize: POBAdSize
                        if (model.adSize == "mrec") {
                            adSize = POBAdSize.BANNER_SIZE_320x50
                        } else {
                            adSize = POBAdSize(320, 480)
                        }
                        // The banner is always requested at 320x480
                        val bannerSize = POBAdSize(320, 480)
                        // The banner gets the same publisher and profile ids that were given to
                        // the SDK, plus the id read from the keyset; the listener is attached
                        // before loadAd so its callbacks reach this instance.
                        binding?.banner?.init(
                            publisherId,
                            profileId,
                            adUnitId,
                            arrayOf(bannerSize)
                        )

                        binding?.banner?.setListener(BannerListener(model))
                        binding?.banner?.loadAd()
                    }
                }
            )
        } else {
            dialog.onLoadFail(model)
        }
    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {

        // Does nothing until an ad has been received.
        if (loaded == true) {
            try {
                // A view can have only one parent, so any earlier parent is emptied before the
                // view is re-added, which also removes that parent's other children. An exception
                // here is logged and the add still goes ahead.
                if (binding?.root?.parent != null) {
                    (binding?.root?.parent as ViewGroup).removeAllViews()
                }

            } catch (e: Exception) {
                ErrorLogger.log(e, e)
            }

            CLog.e("show Pubmatic Full")

            layout.addView(
                binding?.root,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    /**
     * An inner class, so its callbacks write this ad's loaded flag and report to the same dialog
     * with the keyset given to load.
     */
    inner class BannerListener(val keyset: KeysetModel) : POBBannerView.POBBannerViewListener() {

        val logTag = "POBBannerViewListener"

        override fun onAdReceived(pobBannerView: POBBannerView) {
            CLog.d(logTag, "onAdReceived")
            loaded = true
            dialog.onLoaded(keyset)
        }

        override fun onAdOpened(pobBannerView: POBBannerView) {
            CLog.d(logTag, "onAdOpened")
        }

        override fun onAdClicked(pobBannerView: POBBannerView) {
            CLog.d(logTag, "onAdClicked")
            dialog.onClick(keyset)

        }

        override fun onAdClosed(pobBannerView: POBBannerView) {
            CLog.d(logTag, "onAdClosed")
        }

        override fun onAppLeaving(pobBannerView: POBBannerView) {
            CLog.d(logTag, "onAppLeaving")
        }

        /**
         * A banner failure reports onLoadFail but leaves loaded as it was.
         */
        override fun onAdFailed(pobBannerView: POBBannerView, pobError: POBError) {
            CLog.e(logTag, "onAdFailed : Ad failed with error - $pobError")
            dialog.onLoadFail(keyset)
        }
    }
}
