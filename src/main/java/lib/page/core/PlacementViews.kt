package lib.page.core

import android.view.ViewGroup

/** The content view of a product ad placement: it holds the group the product cards are laid out in. */
interface ProductsContentView {
    fun getProductsGroup(): ViewGroup?
}

/** Hears a product ad placement's close and positive answers. */
interface PlacementListener {
    fun onClose()
    fun onPositive()
}
