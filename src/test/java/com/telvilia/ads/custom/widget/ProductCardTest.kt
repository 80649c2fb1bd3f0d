/*
 * Inflates the product card layout, binds an AdsProduct through AdsProductWidgetModel, and checks
 * what the AdsProduct* widgets derive from it: texts, visibilities, rating, image, one impression
 * report and the click-through. The first test runs a JDK HttpServer on a free local port as the
 * impression tracker and polls a real clock for the hit. It then checks that a title click starts
 * an ACTION_VIEW intent for the product link. The second test rebinds one card with several models
 * to cover the discount and delivery badges. The third sends server JSON through Gson and
 * AdsProductPageConverter into the badge field.
 */
package com.telvilia.ads.custom.widget

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.google.gson.Gson
import com.telvilia.ads.R
import com.telvilia.ads.dto.AdsDto
import com.telvilia.ads.dto.AdsProduct
import com.telvilia.ads.dto.Impression
import lib.page.core.AdsProductPageConverter
import lib.page.core.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** A product ad card laid out with the AdsProduct* widgets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ProductCardTest {
    @Test
    fun cardShowsTheProductAndReportsShownAndClick() {
        val impressions = AtomicInteger()
        // Port 0 lets the system pick a free port; the URL below reads it back from
        // tracker.address.
        val tracker = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each hit on /imp is counted and answered 204 with length -1, meaning no body.
            createContext("/imp") { impressions.incrementAndGet(); it.sendResponseHeaders(204, -1); it.close() }
            start()
        }
        val app = RuntimeEnvironment.getApplication()
        // Positional: title, image path under the cache dir, price 7500, rating 4.5 from 12
        // reviews, landing link, impression URL on the tracker, four nulls, badge "ROCKET",
        // original price 10000.
        val product = AdsProduct(
            "r1", "Green tea 500g", app.cacheDir.path + "/tea.png", 7500, 4.5f, 12, "https://shop.test/p/1",
            Impression("http://127.0.0.1:${tracker.address.port}/imp"), null, null, null, null, "ROCKET", 10000
        )
        val card = LayoutInflater.from(app).inflate(R.layout.ads_product_card, null) as AdsProductConstraintLayout
        card.adsProductWidgetModel = AdsProductWidgetModel(product)
        // Binding the same product twice must still give one tracker hit below, so a repeated bind
        // sends no second impression.
        card.adsProductWidgetModel = AdsProductWidgetModel(product)

        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        assertEquals("Green tea 500g", text(R.id.ads_product_title))
        // Prices are grouped by thousands with the 원 suffix; discount = (10000 - 7500) / 10000 =
        // 25%.
        assertEquals("7,500원", text(R.id.ads_product_price))
        assertEquals("10,000원", text(R.id.ads_product_original_price))
        assertEquals("25%", text(R.id.ads_product_discount))
        // A discount shows its tip, and a badge other than "FREE" shows the delivery charge and
        // hides the free view.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ads_product_discount_tip).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ads_product_deliver_charge).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.ads_product_free).visibility)
        val rating = card.findViewById<AdsProductStarRating>(R.id.ads_product_rating)
        assertEquals(4.5f, rating.ratingBar.rating)
        assertEquals("(12)", rating.countView.text.toString())
        assertNotNull(card.findViewById<AdsProductMainImage>(R.id.ads_product_image).drawable)

        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the first hit, then 100 ms more, so a duplicate hit would be counted
        // before the server stops.
        while (impressions.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(100)
        tracker.stop(0)
        assertEquals(1, impressions.get())

        // Robolectric records the started activity instead of launching it, so the intent can be
        // read back.
        card.findViewById<View>(R.id.ads_product_title).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.test/p/1", opened.dataString)
    }

    @Test
    fun noDiscountWithoutALowerPriceAndFreeDeliveryBadge() {
        val app = RuntimeEnvironment.getApplication()
        val card = LayoutInflater.from(app).inflate(R.layout.ads_product_card, null) as AdsProductConstraintLayout
        // Only price, original price and badge vary; every other field is null or fixed.
        fun product(price: Long?, orgPrice: Long?, badge: String?) =
            AdsProduct("r", "Mug", null, price, null, null, null, Impression(null), null, null, null, null, badge, orgPrice)
        fun visible(id: Int) = card.findViewById<View>(id).visibility == View.VISIBLE

        // Equal prices mean no discount, so the tip and original price hide and the discount text
        // is empty; "FREE" shows the free view and hides the delivery charge.
        card.adsProductWidgetModel = AdsProductWidgetModel(product(10000, 10000, "FREE"))
        assertEquals(listOf(false, false, true, false), listOf(R.id.ads_product_discount_tip, R.id.ads_product_original_price, R.id.ads_product_free, R.id.ads_product_deliver_charge).map(::visible))
        assertEquals("", card.findViewById<TextView>(R.id.ads_product_discount).text.toString())

        // An exact percentage stays exact; a fraction is cut off.
        card.adsProductWidgetModel = AdsProductWidgetModel(product(12000, 15000, null))
        // (15000 - 12000) / 15000 = exactly 20%.
        assertEquals("20%", card.findViewById<TextView>(R.id.ads_product_discount).text.toString())
        card.adsProductWidgetModel = AdsProductWidgetModel(product(10000, 15000, null))
        // (15000 - 10000) / 15000 = 33.33…%, shown as 33%.
        assertEquals("33%", card.findViewById<TextView>(R.id.ads_product_discount).text.toString())

        // Without a price the price, tip and free views are gone, and with no rating the rating
        // row is GONE.
        card.adsProductWidgetModel = AdsProductWidgetModel(product(null, 10000, null))
        assertEquals(listOf(false, false, false), listOf(R.id.ads_product_price, R.id.ads_product_discount_tip, R.id.ads_product_free).map(::visible))
        assertEquals(View.GONE, card.findViewById<View>(R.id.ads_product_rating).visibility)
    }

    /** The server's delivery charge type names the badge; conditional free shipping keeps its own. */
    @Test
    fun conditionalFreeShippingGetsItsOwnBadge() {
        // The path is placementGroups[0].ads[0].gd.corpusDoc.deliveryChargeType, copied as is to
        // adsProductList[0].rocketBadge.
        val page = AdsProductPageConverter.toAdsProductPage(Gson().fromJson(
            """{"placementGroups":[{"ads":[{"gd":{"corpusDoc":{"deliveryChargeType":"CONDITIONAL_FREE"}}}]}]}""", AdsDto::class.java))
        assertEquals("CONDITIONAL_FREE", page.adsProductList!![0].rocketBadge)
    }
}

