/*
 * Hosts an AdMob native ad in a LinearLayout that inflates its own rect layout when it is created.
 * loadNativeAd reads an ad unit id from a key set, hides the view, destroys any ad it holds, and
 * builds an AdLoader. The loader's native-ad handler and NativeAdmobAdListener both receive this
 * view. The loading flag blocks overlapping requests until the listener clears it on failure. The
 * held ad is destroyed again when the view leaves the window.
 */
package lib.page.core.ad.nativead.rect

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import lib.page.core.AdmobInitListener
import lib.page.core.NativeAdLoadedListener
import lib.page.core.databinding.LayoutAdmobNativeRectBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class NativeAdmobView(mContext: Context, attrs: AttributeSet) : LinearLayout(mContext, attrs) {
    companion object {
        const val ZERO_VALUE = 0
    }

    var ad: NativeAd? = null
    /**
     * This is set true when a request starts, and loadNativeAd does nothing while it is true.
     */
    var loading: Boolean = false // AD LOAGING CHEK
    lateinit var admobBinding: LayoutAdmobNativeRectBinding

    interface LoadCallback {
        fun onLoaded()
        fun onFail()
    }

    init {
        // AdMob initialization runs in every constructed view, with a listener that receives this
        // view.
        MobileAds.initialize(mContext, AdmobInitListener(this))
        val libInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        admobBinding = LayoutAdmobNativeRectBinding.inflate(libInflater)
        addView(admobBinding.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setInit(valueInit: Boolean) {}

    /***
     * Live 애드 적용
     */
    fun loadNativeAd(keySetModel: FirebaseOpenAdConfig.KeysetModel, callback: LoadCallback) {

        // The view stays invisible while loading; only the missing-key branch below sets it to
        // GONE.
        this.visibility = INVISIBLE

        ad?.destroy()

        //ADKEY SELECT
        keySetModel.keySet?.get("ad_unit_id")?.apply {
            //AD VIEW LOAD
            if (!loading) {
                loading = true
                val videoOptions =
                    VideoOptions.Builder().setStartMuted(true).setCustomControlsRequested(false)
                        .build()
                val adOptions = NativeAdOptions.Builder().setMediaAspectRatio(2)
                    .setVideoOptions(videoOptions).build()
                // Inside apply, this is the ad unit id string, so the loader uses that id, and the
                // view itself is referenced as this@NativeAdmobView.
                val builder = AdLoader.Builder(context, this).withNativeAdOptions(adOptions)
                    .forNativeAd(NativeAdLoadedListener(this@NativeAdmobView, 12))
                    .withAdListener(NativeAdmobAdListener(callback, this@NativeAdmobView))
                val adLoader = builder.build()
                // A mediation value of 1 requests through loadAd, while any other value requests
                // one ad through loadAds.
                if (keySetModel.mediation == 1) {
                    CLog.d("DEV_NT_AD", "MEDIATION :: USE")
                    adLoader.loadAd(AdRequest.Builder().build())
                } else {
                    adLoader.loadAds(AdRequest.Builder().build(), 1)
                    CLog.d("DEV_NT_AD", "MEDIATION :: UNUSE")
                }
            }
        } ?: run {
            // AD KEY NOT FOUND
            CLog.d("DEV_NT_AD", "ERROR :: NO ADKEY")
            // A missing key set or ad_unit_id entry hides the view entirely and leaves the flag
            // cleared.
            this.visibility = GONE
            loading = false
        }
    }

    //AD KEYSET
    val SAMPLE_AD_KEY = "ca-app-pub-3940256099942544/2247696110" //TEST ADMOB KEY
    val SAMPLE_AD_IMAGE_KEY = "ca-app-pub-3940256099942544/2247696110" // ADMOB IMAGE KEY
    val SAMPLE_AD_VIDEO_KEY = "ca-app-pub-3940256099942544/1044960115" // ADMOB MOVIE KEY

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This releases the last ad held, but ad keeps its reference afterwards.
        if (ad != null) {
            ad!!.destroy()
        }
    }
}
