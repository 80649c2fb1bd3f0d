/*
 * Loads a 300x250 Pangle banner for a full-screen ad dialog and adds its view to a layout on show.
 * load reads the app and placement ids from the keyset and initializes the Pangle SDK on the main
 * dispatcher under a timeout. It then requests the banner through PangleMrecLoadListener, and
 * every failure path calls dialog.onLoadFail. Neither binding nor bannerAd is assigned in this
 * class; show adds nothing while binding is null, and isLoaded is false while bannerAd is null.
 */
package lib.page.core

import android.content.Context
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutPangleMrecFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class PangleMrecFull(
    val context: Context,
    val dialog: AdFullDialog,
) : AdBase() {

    var binding: LayoutPangleMrecFullBinding? = null

    var bannerAd: PAGBannerAd? = null

    @OptIn(InternalCoroutinesApi::class)
    override fun load(model: FirebaseOpenAdConfig.KeysetModel) {
        // A missing key reports failure and returns; a value that is not a String makes the cast
        // throw.
        val appKey = (model.keySet["pangle_app_id"] ?: run {
            dialog.onLoadFail(model)
            return
        }) as String

        val unitId = (model.keySet["pangle_native_placement_id"] ?: run {
            dialog.onLoadFail(model)
            return
        }) as String

        CLog.v("appKey : $appKey, unitId: $unitId")

        val startTime = System.currentTimeMillis()
        // Used below as the withTimeout limit in milliseconds for SDK init.
        val timeout = PrefsStore2.getLong(2000L, "adpopcorn_timeout")

        // The launched job is not stored, so destroy cannot cancel a load in progress.
        CoroutineScope(Dispatchers.Main).launch {

            try {
                val result = withTimeout(timeout) {
                    // Turns the callback-based PAGSdk.init into a suspending call that resumes
                    // with true on success and false on failure.
                    suspendCancellableCoroutine<Boolean> { cont ->

                        PAGSdk.init(
                            context,
                            PAGConfig
                                .Builder()
                                .appId(appKey)
                                .supportMultiProcess(false)
                                .setChildDirected(0)
                                .debugLog(true)
                                .build(),
                            object : PAGSdk.PAGInitCallback {
                                override fun success() {
                                    // tryResume returns null once the continuation has been
                                    // resumed or cancelled, e.g. by the timeout, so a late
                                    // callback is ignored.
                                    cont.tryResume(true, null)?.let { cont.completeResume(it) }
                                }

                                override fun fail(code: Int, message: String?) {
                                    cont.tryResume(false, null)?.let { cont.completeResume(it) }
                                }
                            }
                        )

                    }
                }

                // The banner is requested only after init succeeds; the listener gets this
                // instance and the model.
                if (result) {
                    PAGBannerAd.loadAd(
                        unitId,
                        PAGBannerRequest(PAGBannerSize.BANNER_W_300_H_250),
                        PangleMrecLoadListener(this@PangleMrecFull, model)
                    )
                } else {
                    dialog.onLoadFail(model)
                }
            } catch (e: Throwable) {
                // A timeout logs the elapsed time since load started, and any other error logs the
                // exception; both then report failure.
                when (e) {
                    is TimeoutCancellationException -> {
                        CLog.v("AD_JDI", "Timeout : ${System.currentTimeMillis() - startTime}")
                    }
                    else -> {
                        CLog.v("AD_JDI", "Exception : $e")
                    }
                }

                dialog.onLoadFail(model)
            }

        }

    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {
        binding?.root?.let { view ->
            layout.addView(view, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ))
        }
    }

    override fun isLoaded(): Boolean {
        return bannerAd != null
    }

    override fun destroy() {
        // Clearing the reference makes isLoaded return false afterward.
        bannerAd?.destroy()
        bannerAd = null
    }
}
