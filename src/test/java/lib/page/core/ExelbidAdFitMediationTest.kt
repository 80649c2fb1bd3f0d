package lib.page.core

import android.widget.FrameLayout
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.util.FirebaseOpenAdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The ExelBid/AdFit native mediations (the interstitial module and the banner slot) walk their order one network at a
 * time; what they can't try ends the module, and a used-up order fails the slot to the banner waterfall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ExelbidAdFitMediationTest {
    private fun keyset(vararg keys: Pair<String, String>) = FirebaseOpenAdConfig.KeysetModel().apply {
        type = "exelbid_native_full"
        name = "exelbid_high"
        isShow = true
        keyList = listOf(mapOf(*keys))
    }

    @Test
    fun theOrderIsWalkedUntilUsedUpAndAnUnknownNetworkEndsIt() {
        val activity = Robolectric.buildActivity(BaseActivity2TouchGateTest.Host::class.java).setup().get()
        val dialog = AdDialog()
        val mediation = ExelbidAdFitNativeFullMediation(activity, dialog, 5000, "main_next")
        val model = keyset("ad_unit_id" to "unit-e", "adfit_unit_id" to "unit-a")
        mediation.loadAd(model)

        // ExelBid, then AdFit, then ExelBid again fail; only the used-up order fails the dialog's module.
        dialog.adModule = mediation
        mediation.orderResult = MediationOrderResult(listOf(MediationType.EXELBID to null, MediationType.ADFIT to null, MediationType.EXELBID to null))
        mediation.requestMediation(model)
        assertEquals(0, mediation.orderResult?.size)
        assertNull(dialog.adModule)

        // A network the module has no branch for fails it at once, and the rest of the order stays untried.
        dialog.adModule = mediation
        mediation.orderResult = MediationOrderResult(listOf(MediationType.DT to null, MediationType.EXELBID to null))
        mediation.requestMediation(model)
        assertEquals(1, mediation.orderResult?.size)
        assertNull(dialog.adModule)

        // Without an ad unit or mediation key nothing is set up and the load fails.
        val bare = ExelbidAdFitNativeFullMediation(activity, dialog, 5000, "main_next")
        dialog.adModule = bare
        bare.loadAd(keyset())
        assertNull(bare.binding)
        assertNull(dialog.adModule)
    }

    @Test
    fun theBannerSlotNeedsItsSdkAndFailsToTheWaterfallOnceItsOrderIsUsedUp() {
        val activity = Robolectric.buildActivity(BaseActivity2TouchGateTest.Host::class.java).setup().get()
        // The key set's "banner_mediation" value "P" (any case) makes the waterfall build the mediation slot.
        val slot = BannerAdController.createBanner("exelbid", AdConfig3.KeysetConfig().apply {
            type = "exelbid"
            enabled = true
            keys = listOf(mapOf("exelbid_adunit_id" to "unit-e", "adfit_adunit_id" to "unit-a", "banner_mediation" to "p"))
        }) as MediationController
        slot.controller = BannerAdController()
        val container = FrameLayout(activity)
        slot.attach(container)
        slot.initialize(activity)
        slot.attach(container)
        assertSame(slot.adLayout, container.getChildAt(0))

        // ExelBid, then AdFit fail; the used-up order reports the slot's failure.
        slot.mediationOrder = MediationOrderResult(listOf(MediationType.EXELBID to null, MediationType.ADFIT to null))
        slot.requestAd()
        assertEquals(0, slot.mediationOrder?.size)
        assertEquals(listOf("exelbid failed: NOT init SDK", "exelbid failed: NO AD"),
            ShadowLog.getLogsForTag(BannerAdController.TAG).map { it.msg })
    }
}
