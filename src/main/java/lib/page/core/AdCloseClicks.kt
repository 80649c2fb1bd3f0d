package lib.page.core

import android.view.View

/** The countdown close button of a shown Pangle MREC: closes its AdFullDialog. */
class ProgressCloseClickHandler(private val owner: PangleMrecFull) : (View) -> Unit {
    override fun invoke(view: View) = owner.dialog.dismissAllowingStateLoss()
}

/** The countdown close button of a shown HyBid MREC: closes its AdFullDialog. */
internal class ProgressCloseClick(private val owner: PubnativeBannerController) : (View) -> Unit {
    override fun invoke(view: View) = owner.dialog.dismissAllowingStateLoss()
}

/** The close button of a shown PubMatic native ad: closes its AdFullDialog. */
class CloseClickListener(private val owner: NativePubmaticFull) : (View) -> Unit {
    override fun invoke(view: View) = owner.dialog.dismissAllowingStateLoss()
}

typealias PangleMrecFullAd = PangleMrecFull
typealias DialogHolder = PangleMrecFull
