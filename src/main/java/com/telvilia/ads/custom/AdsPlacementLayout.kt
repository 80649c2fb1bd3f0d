/*
 * Gathers the optional views of a product ad placement through a chained builder into one
 * immutable holder, in which any part never set stays null.
 */
package com.telvilia.ads.custom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/** The parts of a product ad placement, gathered by [Builder]. */
class AdsPlacementLayout private constructor(
    val closeView: View?,
    val logoView: ImageView?,
    val positiveView: View?,
    val adsInfoView: ImageView?,
    val callToActionView: View?,
    val productsGroup: ViewGroup?
) {
    /**
     * Each setter returns the builder through apply, so calls chain. build copies the current
     * values, so a later setter call does not change a layout that was already built.
     */
    class Builder {
        private var closeView: View? = null
        private var logoView: ImageView? = null
        private var positiveView: View? = null
        private var adsInfoView: ImageView? = null
        private var callToActionView: View? = null
        private var productsGroup: ViewGroup? = null

        fun setCloseView(view: View?) = apply { closeView = view }
        fun setLogoView(view: ImageView?) = apply { logoView = view }
        fun setPositiveView(view: View?) = apply { positiveView = view }
        fun setAdsInfoView(view: ImageView?) = apply { adsInfoView = view }
        fun setCallToActionView(view: View?) = apply { callToActionView = view }
        fun setProductsGroup(group: ViewGroup?) = apply { productsGroup = group }
        fun build() = AdsPlacementLayout(closeView, logoView, positiveView, adsInfoView, callToActionView, productsGroup)
    }
}
