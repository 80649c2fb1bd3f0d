/*
 * Receives native ad callbacks for one FacebookNativeBannerAdapter and sends clicks and errors
 * straight back to it. When an ad loads, it builds the ad layout from two inflated layouts and
 * attaches the ad options view. It fills the text fields from the ad's metadata and registers the
 * clickable views. Then it adds the layout to the given container, stores it on the adapter and
 * notifies the adapter.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import lib.page.core.util.CLog

class FacebookBannerListener(val holder: FacebookNativeBannerAdapter, val container: ViewGroup) : NativeAdListener {

    override fun onAdClicked(ad: Ad?) {
        holder.notifyAdClicked()
    }

    override fun onLoggingImpression(ad: Ad?) {}
    override fun onMediaDownloaded(ad: Ad?) {}

    override fun onError(ad: Ad?, e: AdError?) {
        // When the error is null, a null message is logged and passed on.
        CLog.i("BannerFacebook_N onError   ${e?.errorMessage}")
        holder.notifyAdError(e?.errorMessage)
    }

    override fun onAdLoaded(ad: Ad?) {
        // The callback is dropped if the adapter holds no ad, or holds a different ad instance;
        // the check uses reference identity, so a load for an older ad cannot render.
        val banner = holder.nativeBannerAd ?: return
        if (banner !== ad) return

        // Render the Native ad
        val adView = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.layout_facebook, null) as NativeAdLayout

        // Drops any earlier view registration before new views are registered further down.
        banner.unregisterView()
        val nativeAdLayout = adView
        val inflater = LayoutInflater.from(AppContextHolder.getAppContext())
        // Inflate the Ad view.
        val adView1 = inflater.inflate(R.layout.view_native_fackbook, null) as LinearLayout
        nativeAdLayout.addView(adView1)

        // Add the AdOptionsView
        val adChoicesContainer = adView1.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(holder.context, banner, nativeAdLayout)
        // Clearing the container first keeps repeated loads from stacking several options views.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle = adView1.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView1.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView1.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView1.findViewById<MediaView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView1.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = banner.adCallToAction
        // INVISIBLE, unlike GONE, keeps the button's space in the layout when the ad has no call
        // to action.
        nativeAdCallToAction.visibility =
            if (banner.hasCallToAction())
                View.VISIBLE
            else
                View.INVISIBLE
        nativeAdTitle.text = banner.advertiserName
        nativeAdSocialContext.text = banner.adSocialContext
        sponsoredLabel.text = banner.sponsoredTranslation

        // Register the clickable views
        val clickableViews: MutableList<View?> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        banner.registerViewForInteraction(adView1, nativeAdIconView, clickableViews)

        // Add the Ad view into the ad container.
        AdHost.addToContainer(adView, container)
        // The layout is assigned before notifying, so the adapter already holds it when
        // notifyAdLoaded runs.
        holder.adLayout = adView
        holder.notifyAdLoaded()
    }
}
