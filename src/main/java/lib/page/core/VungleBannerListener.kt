package lib.page.core

import com.vungle.warren.PlayAdCallback

/** Reports a click on the shown Vungle banner to its [AdHost]. */
class VungleBannerListener(val owner: VungleBannerAd) : PlayAdCallback {
    override fun onAdClick(id: String?) = owner.notifyClicked()
}
