/*
 * Fetches native ads for one unit from a local ad server, turns each raw JSON ad into a NativeAd2,
 * and checks its fields, text binding and NativeAdCache lifetime. fetch points AdUrlBuilder at the
 * server through a system property, runs one request and returns whichever callback fired, the
 * success response or the error code. The system property and the cache entry for "unit-1" are
 * process-wide, so stop clears both after every test. The assertions expect ads in the order the
 * server lists them.
 */
package com.kakao.adfit.nativead

import android.widget.TextView
import com.kakao.adfit.common.AdResponse
import com.kakao.adfit.common.AdUrlBuilder
import com.kakao.adfit.server.AdFitStandInServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Native ads fetched from the local stand-in ad server, parsed, cached and dropped. */
@RunWith(RobolectricTestRunner::class)
class NativeAdFetchTest {
    /**
     * First ad: a call-to-action with its own link and trackers, a body carrying an ext map, and a
     * main image; the first test reads each of them back.
     */
    private val imageAd = JSONObject(
        """{"adId":"a1","title":"Tea","landingUrl":"https://shop.test/tea",
           "cta":{"text":"Buy","link":{"url":"https://shop.test/buy","trackers":["t1"]}},
           "body":{"text":"Green tea","ext":{"text":"fresh"}},
           "mainImage":{"url":"https://img.test/tea.png","width":320,"height":180}}"""
    )
    private val videoAd = JSONObject(
        """{"adId":"a2","title":"Mug","landingUrl":"https://shop.test/mug",
           "media":{"type":"video","vast":{"mediaUrl":"https://img.test/mug.mp4","duration":"00:00:15.500"}}}"""
    )
    /**
     * "unit-1" serves three ads, the last an empty object, yet a request for 2 must yield exactly
     * 2. No other unit is registered, which the "unit-2" check relies on.
     */
    private val server = AdFitStandInServer(mapOf("unit-1" to listOf(imageAd, videoAd, JSONObject("{}"))), 60_000L)

    @After
    fun stop() {
        server.stop()
        System.clearProperty(AdUrlBuilder.SERVER_SETTING)
        // A null response id is used here to empty the unit's entry whatever response filled it.
        NativeAdCache.remove("unit-1", null)
    }

    private fun fetch(unit: String, count: Int): Pair<AdResponse<NativeAdResponse>?, Int?> {
        // Set before every request, so each request targets this instance's server.
        System.setProperty(AdUrlBuilder.SERVER_SETTING, server.url())
        var response: AdResponse<NativeAdResponse>? = null
        var error: Int? = null
        // The results are read straight after execute returns, so the callbacks must have fired by
        // then; only the error code is kept.
        NativeAdRequestFactory().createRequest(AdRequestConfig(unit), count, { response = it }, { code, _, _ -> error = code })
            .execute()
        return response to error
    }

    @Test
    fun adsAreFetchedParsedCachedAndDroppedOnceShown() {
        val response = fetch("unit-1", 2).first!!
        val context = RuntimeEnvironment.getApplication()
        val ads = response.ads.mapIndexed { i, ad ->
            NativeAd2.createNativeAd(context, "unit-1", response.id, i, ad, response.options, false)
        }
        assertEquals(2, ads.size)
        assertEquals("Buy", ads[0].callToAction?.text)
        assertEquals("fresh", ads[0].body?.ext?.get("text"))
        assertEquals("https://img.test/tea.png", ads[0].mainImage?.url)
        // The VAST time "00:00:15.500" becomes 15 * 1000 + 500 = 15_500 ms.
        assertEquals(15_500, (ads[1].media as NativeAd2.NativeAdVideo).duration)
        val title = TextView(context)
        // The body, not the title, is bound here, so the view shows the body text.
        NativeAdTextBinder(title, ads[0].body)
        assertEquals("Green tea", title.text.toString())

        NativeAdCache.cacheAds("unit-1", response.id, ads, response.options.cacheTimeMillis)
        assertEquals(ads, NativeAdCache.getCachedAds("unit-1")?.ads)
        // Triggering the impression of any one cached ad, here the second, drops the unit's whole
        // cache entry.
        ads[1].adContext.impressionEvent().trigger()
        assertNull(NativeAdCache.getCachedAds("unit-1"))
    }

    @Test
    fun clickedExpiredAndUnknownAds() {
        val response = fetch("unit-1", 1).first!!
        // Options are null, so the cache time is passed explicitly below.
        val ads = listOf(NativeAd2.createNativeAd(RuntimeEnvironment.getApplication(), "unit-1", response.id, 0, response.ads[0], null, false))
        NativeAdCache.cacheAds("unit-1", response.id, ads, 60_000L)
        // A remove naming a different response id leaves the entry for response.id in place.
        NativeAdCache.remove("unit-1", "older-response")
        assertNotNull(NativeAdCache.getCachedAds("unit-1"))
        ads[0].adContext.clickEvent().trigger()
        assertNull(NativeAdCache.getCachedAds("unit-1"))

        // A cache time of 0 ms makes the fresh entry count as expired, so getCachedAds returns
        // null at once.
        NativeAdCache.cacheAds("unit-1", response.id, listOf(NativeAd2.createNativeAd(RuntimeEnvironment.getApplication(), "unit-1", response.id, 0, response.ads[0], null, false)), 0L)
        assertNull(NativeAdCache.getCachedAds("unit-1"))

        val (none, error) = fetch("unit-2", 1)
        // An unregistered unit gives no response, and error code 302 through the error callback.
        assertTrue(none == null && error == 302)
    }
}
