/*
 * Forwards Kakao AdFit results for one keyset to the owning host: success notifies its dialog and
 * sets isLoaded, failure hands the model to dialog and host.
 */
package lib.page.core

import com.kakao.adfit.ads.AdListener
import lib.page.core.util.FirebaseOpenAdConfig

class FirebaseOpenAdListener(
    val owner: SheetHost, val model: FirebaseOpenAdConfig.KeysetModel
) : AdListener {

    override fun onAdLoaded() {
        owner.getAdDialog().onLoaded()
        owner.isLoaded = true
    }

    override fun onAdFailed(errorCode: Int) {
        owner.getAdDialog().onLoadFail(model)
        owner.handleLoadFail(model)
    }

    override fun onAdClicked() {}
}
