package net.melsara.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import lib.page.core.AdLoadTracker
import lib.page.core.AdmobAdModule
import lib.page.core.FullAdManager
import lib.page.core.NativeFullAdConfig
import lib.page.core.PrefUtil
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * J40: with the ad networks' stand-ins, the native full-screen ad before the AI screen runs its
 * waterfall (Yandex MREC, PubMatic native, AdMob) to the end without an ad, and the AI screen opens.
 */
@RunWith(RobolectricTestRunner::class)
class AdsAroundTheAppTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private fun keyset(type: String, show: Boolean = true) = FirebaseOpenAdConfig.KeysetModel().apply {
        this.type = type
        name = "${type}_high"
        isShow = show
        keyList = listOf(mapOf("ad_unit_id" to "unit-$type"))
    }

    @Test
    fun fullScreenAdFailsThroughTheWaterfallAndTheAiScreenStillOpens() {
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
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).create()
        val main = controller.get()
        main.openAdConfig = FirebaseOpenAdConfig().apply { interstitionNativeAd = unit }
        main.nativeFullAdConfig = NativeFullAdConfig().apply { enable = true; enableMultipleAppAd = true }
        FullAdManager.multiUnit = unit
        controller.start().resume().visible()
        ShadowLooper.idleMainLooper()

        // The waterfall ran to its last module and ended without an ad.
        assertTrue(FullAdManager.adFullMap[AiCounselActivity.adAction]?.dialog?.adModule is AdmobAdModule)
        assertEquals(false, AdLoadTracker.results[AiCounselActivity.adAction])
        assertFalse(FullAdManager.hasAd(AiCounselActivity.adAction))

        PrefUtil.putInt(ViewExtensions.TOUCH_COUNT, 1)
        resetClickThrottle()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        main.findViewById<View>(R.id.start_ai).performClick()
        assertEquals(AiCounselActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals(0, main.findViewById<ViewGroup>(R.id.field_banner)?.childCount ?: 0)
    }
}
