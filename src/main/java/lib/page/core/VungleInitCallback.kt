package lib.page.core

import com.vungle.warren.InitCallback
import com.vungle.warren.error.VungleException

/** Loads the banner once the Vungle SDK has started; a failed start fails the banner. */
class VungleInitCallback(val owner: VungleBannerAd) : InitCallback {
    override fun onSuccess() = owner.loadBannerAd()

    override fun onError(exception: VungleException) = owner.onError(exception.localizedMessage)
}
