/*
 * Shows a Yandex Mobile Ads sticky banner inside a parent view through the AdHost lifecycle.
 * initialize marks the adapter ready and starts SDK initialization. attachView fails at once
 * unless that happened; otherwise loadBanner builds the banner, stores it in mAdView and reports
 * load, failure and click events to AdHost. destroy releases the stored banner before the base
 * cleanup.
 */
package lib.page.core

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import lib.page.core.util.CLog

class YandexBannerAdapter(
    name: String,
    config: AdConfig3.KeysetConfig
) : AdHost(name, config) {

    override val networkName: String
        get() = "yandex_new_banner"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        // isInit is set before the SDK's completion callback runs, so a banner can be requested
        // while initialization is still in progress.
        isInit = true

        CLog.e("Init Start")
        MobileAds.initialize(mActivity) {
            CLog.e("Init Complete")
        }
    }

    override fun attachView(parentView: ViewGroup) {
        super.attachView(parentView)

        CLog.e("Attach Start : $isInit")

        // If initialize has not run, report failure and skip loading.
        if(!isInit) {
            CLog.e("Fail")
            notifyFailed("NOT init SDK")
            return
        }

        if(isInit) {
            loadBanner(parentView)
        } else {
            val loadTs = System.currentTimeMillis()
            CLog.w("JDI222 : isInit $isInit")
            mActivity.lifecycleScope.launch(Dispatchers.IO) {
                // TIMEOUT 만큼 기다려도 실행될 수 있도록
                delay(originConfig.adapterConfig.TIMEOUT)
                try {
                    CLog.e("TIMEOUT ${System.currentTimeMillis() - loadTs} ${mActivity == null} :: ${mActivity?.isDestroyed}")
                    notifyFailed("TIMEOUT ${System.currentTimeMillis() - loadTs} ${mActivity == null} :: ${mActivity?.isDestroyed}")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun loadBanner(parentView: ViewGroup) {
        try {
            val adView = com.yandex.mobile.ads.banner.BannerAdView(mActivity)
            mAdView = adView
            val code = getString("yandex_banner_unit_id")
            CLog.e("UnitId : $code")
            adView.let { v ->

                val w = parentView.width
                // Width in dp, using the screen width when the parent is not laid out yet; e.g.
                // width 0 on a 1080 px screen at density 2.625 gives 1080 / 2.625 = 411.43,
                // rounded to 411.
                val adWidthDp =  ((if (w == 0) parentView.resources.displayMetrics.widthPixels else w) / parentView.resources.displayMetrics.density).roundToInt()
                v.setAdSize(BannerAdSize.stickySize(mActivity, adWidthDp))

                v.setAdUnitId(code)
                v.setBannerAdEventListener(object : BannerAdEventListener {
                    override fun onAdLoaded() {
                        // Attach only while the activity is alive; otherwise the loaded banner is
                        // destroyed rather than left unattached.
                        val activity = mActivity
                        if (activity != null && !activity.isDestroyed) {
                            this@YandexBannerAdapter.notifyLoaded()
                            AdHost.attachAdView(v, parentView)
                        } else {
                            CLog.e("Destroy : ${mActivity}")
                            v.destroy()
                        }
                    }

                    override fun onAdFailedToLoad(error: AdRequestError) {
                        // Passes the SDK's error description as the failure reason.
                        notifyFailed(error.description)
                    }

                    override fun onAdClicked() {
                        this@YandexBannerAdapter.notifyClicked()
                    }

                    override fun onLeftApplication() {
                        CLog.e("onLeftApplication")
                    }

                    override fun onReturnedToApplication() {
                        CLog.e("onReturnedToApplication")
                    }

                    // Leaving, returning and impressions are only logged; AdHost hears only about
                    // load, failure and click.
                    override fun onImpression(impressionData: ImpressionData?) {
                        CLog.i("onImpression : $impressionData")
                    }
                })
                v.loadAd(AdRequest.Builder().build())
            }
        } catch (e: Exception) {
            // Any exception while building or configuring the banner is reported as a failure with
            // its message, which may be null.
            notifyFailed(e.message)
        }
    }

    /**
     * Destroys mAdView only if it is a Yandex BannerAdView; any other value is skipped before the
     * base cleanup runs.
     */
    override fun destroy() {
        (mAdView as? com.yandex.mobile.ads.banner.BannerAdView)?.destroy()
        super.destroy()
    }

}
