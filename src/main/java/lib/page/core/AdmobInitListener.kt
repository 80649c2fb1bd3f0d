/*
 * Marks the given NativeAdmobView as initialized, via setInit(true), once the mobile ads SDK
 * reports initialization complete, whatever status it passes.
 */
package lib.page.core

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import lib.page.core.ad.nativead.rect.NativeAdmobView

class AdmobInitListener(private val view: NativeAdmobView): OnInitializationCompleteListener {

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        view.setInit(true)
    }

}
