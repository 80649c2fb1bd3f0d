/*
 * Loads a 300x250 OpenWrap banner for a full-screen ad dialog and later places it into a given
 * layout. load reads the ad unit id from the keyset model, starts a two-second watchdog coroutine
 * on the dialog's lifecycle scope, and then initializes the SDK. On success the watchdog is
 * cancelled, the store URL is set, the layout is inflated and the banner ad is requested.
 * BannerListener turns banner callbacks into dialog calls and sets the flag that isLoaded reports.
 * binding stays null until initialization succeeds, so show only has a view to add after that.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutPubmaticMrecBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig.KeysetModel
import lib.page.core.util.ViewExtensions.onThrottleClick

class PubmaticMrecAd(
    private val context: Context,
    private val dialog: AdFullDialog
) : AdBase() {

    private val publisherId = "YOUR_PUBLISHER_ID" // 게시자 ID
    private val profileId = 10054 // 프로필 ID
    private var binding: LayoutPubmaticMrecBinding? = null
    /**
     * This flag is set to true only in BannerListener.onAdReceived and nothing here resets it.
     */
    private var loaded = false

    /**
     * This destroys the banner view but keeps binding, so a later show would still add the
     * destroyed view's root.
     */
    override fun destroy() {
        CLog.d("Destory")
        binding?.banner?.destroy()
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun load(model: KeysetModel) {
        CLog.d("Load Start ${model.adSize}: ${this}")

        // A missing or null ad_unit_id fails the load at once, before the SDK or the watchdog is
        // started.
        val adUnitId = model.keySet["ad_unit_id"] as String?
        if (adUnitId == null) {
            dialog.onLoadFail(model)
            return
        }

        OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.All)

        val startTime = System.currentTimeMillis()
        // Reports a load failure if the SDK has not finished initializing within two seconds
        val cancelJob = dialog.lifecycleScope.launch(Dispatchers.IO) {
            // The loop polls every 500 ms until 2000 ms have passed, which is about four
            // iterations. Cancelling the job during delay ends it with no failure report.
            while (System.currentTimeMillis() - startTime < 2000) {
                delay(500)
                CLog.w("DEVTAG_AD : delay loop")
            }

            // isActive skips the report if the job was cancelled just as the loop finished.
            if (isActive && System.currentTimeMillis() - startTime >= 2000) {
                CLog.w("DEVTAG_AD : fail init")
                // The failure is reported on the main thread, the same way the SDK listener paths
                // call the dialog.
                withContext(Dispatchers.Main) {
                    dialog.onLoadFail(model)
                }
            }
        }


        // OpenWrap SDK 초기화
        OpenWrapSDK.initialize(
            AppContextHolder.appContext,
            OpenWrapSDKConfig.Builder(publisherId, listOf(profileId)).build(), object :
                OpenWrapSDKInitializer.Listener {
                override fun onSuccess() {
                    CLog.e("DEVTAG_AD", "OpenWrapSDK.initialize onSuccess")
                    // Cancelling here keeps the watchdog from failing a load that initialized in
                    // time.
                    cancelJob.cancel()

                    val applicationInfo = POBApplicationInfo()
                    try {
                        // If the URL is malformed, the error is only printed and the application
                        // info is still set without a store URL.
                        applicationInfo.storeURL = URL("https://play.google.com/store/apps/details?id=${context.packageName}")
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }

                    OpenWrapSDK.setApplicationInfo(applicationInfo)


                    // The layout is inflated with no parent. show attaches it later.
                    binding = LayoutPubmaticMrecBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

                    binding?.adClose?.onThrottleClick {
                        dialog.closeDialog()
                    }

                    binding?.progressCloseBtn?.onThrottleClick {
                        dialog.closeDialog()
                    }

                    // The banner uses the same publisher and profile ids as SDK initialization,
                    // plus the model's ad unit id at 300x250.
                    binding?.banner?.init(publisherId, profileId, adUnitId, POBAdSize.BANNER_SIZE_300x250)
                    binding?.banner?.setListener(BannerListener(model))
                    binding?.banner?.loadAd()
                }

                override fun onFailure(error: POBError) {
                    CLog.e("DEVTAG_AD", "OpenWrapSDK.initialize onFailure error = ${error.errorMessage} error.errorCode ${error.errorCode}")
                    // Cancel first so the watchdog cannot report this failure a second time. If the
                    // watchdog has already finished, it has reported the failure.
                    if (!cancelJob.isCompleted) {
                        cancelJob.cancel()
                        dialog.onLoadFail(model)
                    }
                }
            })
    }

    /**
     * Routes banner events to the dialog. A received ad sets loaded and calls onLoaded, a failure
     * calls onLoadFail, and a click calls onClick. Open, close and app-leaving events are only
     * logged.
     */
    inner class BannerListener(private val adModel: KeysetModel) : POBBannerView.POBBannerViewListener() {

        private val TAG = "POBBannerViewListener"
        override fun onAdReceived(view: POBBannerView) {
            CLog.d(TAG, "onAdReceived")
            loaded = true
            dialog.onLoaded(adModel)
        }

        override fun onAppLeaving(view: POBBannerView) {
            CLog.d(TAG, "onAppLeaving")
        }

        override fun onAdFailed(view: POBBannerView, error: POBError) {
            CLog.e(TAG, "onAdFailed : Ad failed with error - $error")
            CLog.e("DEVTAG_AD", "onAdFailed : Ad failed with error - $error")
            dialog.onLoadFail(adModel)
        }

        override fun onAdOpened(view: POBBannerView) {
            CLog.d(TAG, "onAdOpened")
        }

        override fun onAdClosed(view: POBBannerView) {
            CLog.d(TAG, "onAdClosed")
        }

        override fun onAdClicked(view: POBBannerView) {
            CLog.d(TAG, "onAdClicked")
            dialog.onClick(adModel)
        }
    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {
        CLog.e("show Pubmatic Full")

        try {
            // A view with a parent cannot be added elsewhere, so the old parent is emptied first.
            // Note that removeAllViews clears every child of that parent, not just this banner.
            binding?.root?.parent?.let { (it as ViewGroup).removeAllViews() }
        } catch (e: Exception) {
            Log.report(e, e)
        }

        // The banner root fills the whole target layout.
        layout.addView(binding?.root, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
