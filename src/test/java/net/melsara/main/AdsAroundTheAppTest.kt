/*
 * Builds ad configurations in code and installs them on MainActivity and on the shared
 * FullAdManager and RectAdConfigManager. Each test sets them after create and before start, so the
 * loads begun as the screen comes up see them. Results are read back from ShadowLog, tracker maps
 * and view trees. Each banner attempt logs its group name followed by " failed", which gives the
 * order of attempts. The two @After hooks reset the static click throttle and the banner config
 * singleton, so one test's waterfall does not carry into the next.
 */
package net.melsara.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import lib.page.core.AdConfig3
import lib.page.core.AdLoadTracker
import lib.page.core.BannerAdController
import lib.page.core.BaseActivity2
import lib.page.core.PrefsStore2
import lib.page.core.weather.SharedWeatherServer
import lib.page.core.weather.WeatherActivity
import net.melsara.category.CategoryActivity
import net.melsara.category.theme.ThemeActivity
import net.melsara.setting.SettingActivity
import lib.page.core.AdmobAdModule
import lib.page.core.ExtraOpenAdConfig
import lib.page.core.FullAdManager
import lib.page.core.NativeFullAdConfig
import lib.page.core.PrefUtil
import lib.page.core.RectAdConfigManager
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions
import lib.page.core.util.resetClickThrottle
import net.melsara.R
import net.melsara.ai.AiCounselActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * With the ad networks' stand-ins, the native full-screen ad before the AI screen runs its
 * waterfall (Yandex MREC, PubMatic native, AdMob) to the end without an ad, and the AI screen opens;
 * the banner runs its waterfall (Yandex, MezzoMedia, Vungle, the other networks' adapters, Yandex again) to the end
 * and its slot stays empty. Without native full-screen ads, the interstitial dialog runs the ExelBid native/AdFit
 * mediation and the ExelBid banner module to their failures, and the AI screen opens. Each screen with a banner
 * slot (main, category, theme, settings, weather) runs the banner waterfall in its own slot.
 */
@RunWith(RobolectricTestRunner::class)
class AdsAroundTheAppTest {
    @After fun clearClickThrottle() = resetClickThrottle()
    /**
     * RectAdConfigManager is a singleton. Putting an empty AdConfig3 back keeps this test's banner
     * groups out of later tests.
     */
    @After fun clearBannerConfig() { RectAdConfigManager.getInstance().adConfig = AdConfig3() }

    /**
     * Each keyset holds one key map with ad_unit_id set to "unit-<type>". That is the value the
     * InitExelbid log line later shows for exelbid_native_full.
     */
    private fun keyset(type: String, show: Boolean = true) = FirebaseOpenAdConfig.KeysetModel().apply {
        this.type = type
        name = "${type}_high"
        isShow = show
        keyList = listOf(mapOf("ad_unit_id" to "unit-$type"))
    }

    /** Banner networks whose SDK stand-ins fail their load, each with the key its adapter reads first. */
    private val standInBanners = linkedMapOf(
        "mobon" to "mobon_unit_id", "mobwith" to "mobwith_banner_unit_id", "adpie_n" to "adpie_native_slot_id",
        "pubmatic_n" to "pubmatic_openwrap_ad_unit_id", "pubnative_n" to "pubnative_native_zone_id", "pubnative" to "pubnative_zone_id",
        "taboola" to "taboola_publisher_key", "aps" to "aps_slot_uuid", "cauly" to "cauly_app_code", "pangle" to "pangle_banner_placement_id",
        "exelbid_banner" to "exelbid_banner_adunit_id", "exelbid" to "exelbid_adunit_id"
    )

    /**
     * Builds an enabled banner keyset with one single-pair key map. groups refers to each one by
     * its map key, which can differ from type, as "yandex_last" does.
     */
    private fun bannerKeyset(type: String, key: Pair<String, String>) = AdConfig3.KeysetConfig().apply {
        this.type = type
        enabled = true
        keys = listOf(mapOf(key))
    }

    @Test
    fun fullScreenAdFailsThroughTheWaterfallAndTheAiScreenStillOpens() {
        // This MultiUnit is given both to the activity's openAdConfig and to FullAdManager. list
        // sets the full-screen order yandex, pubmatic, admob, and event_list names the action it
        // serves.
        val unit = FirebaseOpenAdConfig.MultiUnit().apply {
            event_list = AiCounselActivity.adAction
            list = "yandex,pubmatic,admob"
            keyset = hashMapOf(
                AiCounselActivity.adAction to keyset("event"),
                "yandex" to keyset("yandex_new_mrec_full"),
                "pubmatic" to keyset("pubmatic_native_full"),
                "admob" to keyset("admob")
            )
        }
        // Only create runs here. The configs below are set before start, resume and visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).create()
        val main = controller.get()
        main.openAdConfig = FirebaseOpenAdConfig().apply { interstitionNativeAd = unit }
        main.nativeFullAdConfig = NativeFullAdConfig().apply { enable = true; enableMultipleAppAd = true }
        FullAdManager.multiUnit = unit
        RectAdConfigManager.getInstance().adConfig = AdConfig3().apply {
            // standInBanners is a LinkedHashMap, so its keys come out in insertion order. That
            // order, between "vungle" and "yandex_last", is the exact failure order asserted
            // below.
            groups = arrayOf("yandex", "man", "vungle") + standInBanners.keys + "yandex_last"
            keysets = hashMapOf(
                "yandex" to bannerKeyset("yandex_new_banner", "yandex_banner_unit_id" to "unit-yandex"),
                "man" to bannerKeyset("man", "man_ad_key" to "100/20/3"),
                "vungle" to bannerKeyset("vungle", "vungle_placement_id" to "placement"),
                "yandex_last" to bannerKeyset("yandex_new_banner", "yandex_banner_unit_id" to "unit-last")
            ).apply { standInBanners.forEach { (type, key) -> put(type, bannerKeyset(type, key to "unit-$type")) } }
        }
        controller.start().resume().visible()
        ShadowLooper.idleMainLooper()

        // The waterfall ran to its last module and ended without an ad.
        assertTrue(FullAdManager.adFullMap[AiCounselActivity.adAction]?.dialog?.adModule is AdmobAdModule)
        // The tracker records false for the action once its last module failed, and hasAd agrees.
        assertEquals(false, AdLoadTracker.results[AiCounselActivity.adAction])
        assertFalse(FullAdManager.hasAd(AiCounselActivity.adAction))
        // The banner waterfall reached its last network only after MezzoMedia, Vungle and each other network failed too.
        assertEquals("yandex_last", main.adController?.banner?.name)
        // Cutting each log message at " failed" leaves the group name. The expected list has 16
        // entries: yandex, man, vungle, the twelve map keys, then yandex_last.
        val failed = ShadowLog.getLogsForTag(BannerAdController.TAG).map { it.msg.substringBefore(" failed") }
        assertEquals(listOf("yandex", "man", "vungle") + standInBanners.keys + "yandex_last", failed)
        // An empty waterfall means no group is left to try after yandex_last.
        assertTrue(main.adController!!.waterfall.isEmpty())
        // It ran in the main screen's own banner slot.
        assertEquals(R.id.ad_layout, (main.adController!!.containerView!!.parent as View).id)

        // Setting TOUCH_COUNT to 1, clearing the throttle and advancing the looper 200 ms prepare
        // the tap. The AI screen must start even though no ad loaded.
        PrefUtil.putInt(ViewExtensions.TOUCH_COUNT, 1)
        resetClickThrottle()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        main.findViewById<View>(R.id.start_ai).performClick()
        assertEquals(AiCounselActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The AI button showed the slot preloaded for its own action, not the shared one.
        assertTrue(ShadowLog.getLogsForTag("WTF_JDI").any { it.msg.startsWith("show Preload Ad : ") })
        // No banner ever loaded, so field_banner has no child views.
        assertEquals(0, main.findViewById<ViewGroup>(R.id.field_banner).childCount)
    }

    @Test
    fun theOtherBannerScreensRunTheWaterfallInTheirOwnSlots() {
        // Both weather URLs point at SharedWeatherServer's base URL, so the weather screen's
        // requests go to that server.
        PrefsStore2.putString("WEATHER_BASE_URL", SharedWeatherServer.server.baseUrl)
        PrefsStore2.putString("IP_API_URL", SharedWeatherServer.server.baseUrl + "json")
        RectAdConfigManager.getInstance().adConfig = AdConfig3().apply {
            // A single "vungle" group means each screen's log should show exactly one failure.
            groups = arrayOf("vungle")
            keysets = hashMapOf("vungle" to bannerKeyset("vungle", "vungle_placement_id" to "placement"))
        }
        for (screen in listOf(CategoryActivity::class.java, ThemeActivity::class.java, SettingActivity::class.java, WeatherActivity::class.java)) {
            // Clearing the log for each screen lets each pass of the loop see only its own banner
            // attempts.
            ShadowLog.clear()
            val activity = Robolectric.buildActivity(screen).setup().get() as BaseActivity2
            ShadowLooper.idleMainLooper()
            // The screen name is the assertion message, so a failure names the activity whose
            // container is not its field_banner.
            assertEquals(screen.name, activity.findViewById<View>(R.id.field_banner), activity.adController!!.containerView)
            assertEquals(screen.name, listOf("vungle"), ShadowLog.getLogsForTag(BannerAdController.TAG).map { it.msg.substringBefore(" failed") })
            assertEquals(0, activity.findViewById<ViewGroup>(R.id.field_banner).childCount)
        }
    }

    @Test
    fun interstitialFailsThroughTheExelbidModulesAndTheAiScreenStillOpens() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).create()
        val main = controller.get()
        main.openAdConfig = FirebaseOpenAdConfig().apply {
            interstitionNativeAd = FirebaseOpenAdConfig.MultiUnit().apply {
                event_list = AiCounselActivity.adAction
                keyset = hashMapOf(AiCounselActivity.adAction to keyset("event"))
            }
        }
        // With native full-screen ads off, the dialog comes from extraOpenAdConfig's two keysets.
        // The second keyset has mediation set to 0.
        main.nativeFullAdConfig = NativeFullAdConfig().apply { enable = false }
        main.extraOpenAdConfig = ExtraOpenAdConfig().apply {
            enable = true
            keysets = listOf(keyset("exelbid_native_full"), keyset("exelbid_mrec_full").apply { mediation = 0 })
        }
        controller.start().resume().visible()
        ShadowLooper.idleMainLooper()

        // The CLog lines must show the first keyset starting with its unit id and the load ending
        // in NO_FILL. After that, the action's dialog holds no module.
        val logs = ShadowLog.getLogsForTag("CLog").map { it.msg }
        assertTrue("InitExelbid : unit-exelbid_native_full" in logs)
        assertTrue("Exelbid onAdFailed : NO_FILL, 0" in logs)
        assertEquals(null, main.adDialogMap[AiCounselActivity.adAction]?.adModule)

        // The same tap setup as in the full-screen test; the AI screen must start despite the
        // failed interstitial.
        PrefUtil.putInt(ViewExtensions.TOUCH_COUNT, 1)
        main.findViewById<View>(R.id.start_ai).performClick()
        assertEquals(AiCounselActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
