/*
 * Coroutine body that makes sure the owning banner has a native ad view, cancels the given job and
 * then hands the container to the owner for attaching.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd

class BannerAttachJob(
    val owner: BannerAdPopcorn_N_MED,
    val scope: CoroutineJob,
    val container: ViewGroup
) : suspend (CoroutineScope) -> Unit {

    // Inflates the native layout once, stops the job and attaches the ad to the container
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // When the owner already has an adView, nativeLayout and nativeAd are left as they are.
        if (owner.adView == null) {
            // Inflated without a parent; the cast throws if the layout's root view is not a
            // RelativeLayout.
            val layout = LayoutInflater.from(owner.context).inflate(R.layout.layout_adpopcorn_native_mediation, null) as RelativeLayout
            owner.nativeLayout = layout
            owner.nativeAd = layout.findViewById<AdPopcornSSPNativeAd>(R.id.adpopcorn_native_ad)
        }

        scope.cancel(null)

        owner.attachNativeAd(container)
    }

}
