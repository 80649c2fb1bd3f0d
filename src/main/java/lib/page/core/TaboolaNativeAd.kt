/*
 * Shows a single Taboola native recommendation inside an inflated layout. initSdk reads the
 * publisher and API keys and initializes Taboola only when AdConfigCheck allows the config;
 * otherwise sdkInitialized stays false and attach just reports an error. attach builds a native
 * unit for the page type, URL and placement taken from TaboolaProperties, then hands the layout's
 * text views to TaboolaRecommendationCallback. destroy clears the unit.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.tblnative.TBLNativeUnit
import com.taboola.android.tblnative.TBLRequestData

class TaboolaNativeAd(adId: String, config: AdConfig2) : AdHost(adId, config) {

    var mPublisherKey: String? = null
    var apiKey: String? = null

    var nativeUnit: TBLNativeUnit? = null

    override fun attach(group: ViewGroup) {
        super.attach(group)
        if (!sdkInitialized) {
            showError("NOT init SDK")
            return
        }
        // The layout is inflated once with the application context and reused on later attaches.
        if (null == view) {

            view =
                LayoutInflater.from(AppContextHolder.appContext).inflate(R.layout.view_native_taboola, null) as RelativeLayout
        }

        val title = view!!.findViewById<TextView>(R.id.title)
        val branding = view!!.findViewById<TextView>(R.id.branding)
        val desc = view!!.findViewById<TextView>(R.id.desc)
        val properties = TaboolaProperties()
        val taboolaPageType = properties.pageType
        val url = properties.pageUrl
        val placementTaboola = properties.placement

        val nativePage = Taboola.getNativePage(taboolaPageType, url)
        val tblPublisherInfo = TBLPublisherInfo(mPublisherKey).setApiKey(apiKey)
        val tblRequestData = TBLRequestData().apply {
            // Requests exactly one recommendation.
            setRecCount(1)
            setAvailable(false)
        }
        val buildListener = TaboolaBuildListener()
        // Clears the unit from an earlier attach before replacing it, so only the newest unit
        // stays referenced.
        this.nativeUnit?.clear()
        this.nativeUnit = nativePage.build(placementTaboola, tblPublisherInfo, tblRequestData, buildListener)

        val listener = TaboolaRecommendationCallback(this, title, branding, desc, properties, group)
        this.nativeUnit!!.fetchRecommendations(listener)
    }

    override fun getSourceName(): String {
        return "taboola"
    }

    override fun initSdk(activity: BaseActivity2) {
        super.initSdk(activity)
        if (AdConfigCheck.isEnabled(config)) {
            mPublisherKey = getAdKey("taboola_publisher_key")
            apiKey = getAdKey("taboola_api_key")

            val tblPublisherInfo = TBLPublisherInfo(mPublisherKey).setApiKey(apiKey)
            Taboola.init(tblPublisherInfo)
            sdkInitialized = true
        }
    }

    /**
     * Clearing and nulling the unit lets a later attach build a fresh one; the inflated view is
     * kept.
     */
    override fun destroy() {
        nativeUnit?.clear()
        nativeUnit = null
    }
}
