/*
 * Reacts to events from the DTBAdView that ApsBannerCallback creates. A click calls the host's g.
 * A failure calls h only when a view is stored in a. A load adds the stored view to the container
 * and then calls i.
 */
package lib.page.core

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.amazon.device.ads.DTBAdBannerListener
import lib.page.core.util.CLog

class ApsBannerListener(val banner: BannerAdHost, val container: ViewGroup) : DTBAdBannerListener {
    override fun onAdClicked(p0: View) {
        banner.g()
    }

    override fun onAdClosed(p0: View) {

    }

    override fun onAdFailed(p0: View) {
        CLog.e("BANNERAPS", "onAdFailed : ${banner}")
        if (banner.a != null) {
            banner.h("APS FAIL")
        }
    }

    override fun onAdLeftApplication(p0: View) {
        CLog.e("BANNERAPS", "onAdLeftApplication")
    }

    override fun onAdLoaded(p0: View) {
        CLog.e("BANNERAPS", "onAdLoaded ${banner}")
        // Only a RelativeLayout container gets the view, at full width, 300 pixels high and
        // centred; i is still called for any other ViewGroup.
        banner.a?.let {
            (container as? RelativeLayout)?.let { parent ->
                parent.addView(
                    it, RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 300
                    ).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    })
            }
            banner.i()
        }
    }

    override fun onAdOpen(p0: View) {

    }

    override fun onImpressionFired(p0: View) {
        CLog.e("BANNERAPS", "onImpressionFired")
    }
}
