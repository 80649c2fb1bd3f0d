package lib.page.core

import android.widget.FrameLayout
import com.kakao.adfit.ads.na.AdFitNativeAdLoader
import lib.page.core.util.FirebaseOpenAdConfig

/** ExelbidAdFitNativeFullMediation under the name its AdFit listener (NativeAdLoadListener2.kt) gives it. */
typealias LoadExternalMediation = ExelbidAdFitNativeFullMediation

/** The AdFit listener ExelbidAdFitNativeFullMediation keeps: the one NativeAdLoadListener2.kt builds for it. */
typealias NativeAdLoadListener2 = AdFitNativeAdLoader.AdLoadListener

fun NativeAdLoadListener2(host: LoadExternalMediation, container: FrameLayout?, keyset: FirebaseOpenAdConfig.KeysetModel): NativeAdLoadListener2 =
    host.NativeAdLoadListener(container, keyset)

/** The interstitial module whose dialog DismissClickAction2 closes. */
typealias InterstitialAdHost = AdMediationBase

/** The close buttons of ExelbidAdFitNativeFullMediation's ExelBid and AdFit ads: each closes the module's dialog. */
typealias AdCloseClickListener = DismissClickAction2
typealias ProgressCloseClickListener = DismissClickAction2
typealias AdFitCloseClickListener = DismissClickAction2
typealias AdFitProgressCloseClickListener = DismissClickAction2
