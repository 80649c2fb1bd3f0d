/*
 * Shows one ExelBid native ad inside a host container. onCreate reads the ad unit key and marks
 * the host initialized, and attachView reports an error instead of running before that. The first
 * initialized attach builds the native layout, its view binder and the native ad; every
 * initialized attach then loads an ad. onPause2 and onDestroy2 release the native ad only when it
 * was created.
 */
package lib.page.core

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.onnuridmc.exelbid.ExelBidNative
import com.onnuridmc.exelbid.common.NativeViewBinder
import lib.page.core.util.CLog

class ExelBidBannerPage(networkName: String, keysetConfig: AdConfig3.KeysetConfig) : AdHost(networkName, keysetConfig) {
    /**
     * Created in attachView; the pause and destroy hooks check isInitialized because they can run
     * before any attach.
     */
    private lateinit var nativeAd: ExelBidNative
    private var bannerKey: String = ""

    override fun onCreate(activity: BaseActivity2) {
        super.onCreate(activity)

        bannerKey = getAdKey("exelbid_adunit_id")

        initialized = true
    }

    override fun attachView(parent: ViewGroup) {
        super.attachView(parent)

        if (!initialized) {
            reportError("NOT init SDK")
            return
        }
        Log.i("PAGE_APP", "BannerExelBid try to attach()!!")

        // adView stays set after the first attach, so later calls skip building and only reload.
        if (adView == null) {
            bannerKey = getAdKey("exelbid_adunit_id")
            CLog.i("BannerExelBid mBannerKey   $bannerKey")

            val itemView = LayoutInflater.from(AppConfig.getAppContext()).inflate(R.layout.view_native_exelbid, null) as RelativeLayout

            val mItemView = itemView.findViewById<LinearLayout>(R.id.itemView)
            val mImgMain = itemView.findViewById<ImageView>(R.id.main_image)

            // The listener receives the inflated root and the main image view.
            nativeAd = ExelBidNative(context, bannerKey, ExelBidNativeListener(this, itemView, mImgMain))

            val viewBinder = NativeViewBinder.Builder(mItemView)
            viewBinder.callToActionButtonId(R.id.button)
            viewBinder.titleTextViewId(R.id.title)
            viewBinder.textTextViewId(R.id.desc)
            viewBinder.adInfoImageId(R.id.info_img)
            viewBinder.mainImageId(R.id.main_image)
            viewBinder.iconImageId(R.id.imageView)

            val nativeViewBinder = viewBinder.build()
            nativeAd.setNativeViewBinder(nativeViewBinder)

            // Attached INVISIBLE, so the view keeps its layout space while it has no content,
            // unlike GONE.
            itemView.visibility = View.INVISIBLE
            container = parent
            attachToContainer(itemView, parent)
            adView = itemView
            nativeAd.setAdUnitId(bannerKey)
        }

        nativeAd.loadAd()
    }

    override val networkName: String
        get() = "exelbid"


    override fun onPause2() {
        if (::nativeAd.isInitialized) {
            nativeAd.onPause()
            nativeAd.onDestroy()
        }
        super.onPause2()
    }

    override fun onDestroy2() {
        if (::nativeAd.isInitialized) {
            nativeAd.onDestroy()
        }
    }
}
