package lib.page.core

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import lib.page.core.util.FirebaseOpenAdConfig

/** Reports a click on a shown Pangle MREC to its AdFullDialog. */
class PangleMrecInteractionListener(
    private val owner: PangleMrecFull,
    private val model: FirebaseOpenAdConfig.KeysetModel
) : PAGBannerAdInteractionListener {
    override fun onAdShowed() {}

    override fun onAdClicked() = owner.dialog.onClick(model)

    override fun onAdDismissed() {}
}
