/*
 * Groups product widgets inside a FrameLayout and passes one AdsProductWidgetModel down to them.
 * onFinishInflate gathers the nested AdsWidgetProduct views once. Every later model assignment is
 * copied to each gathered view, and a gathered container forwards it again to its own list.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import lib.page.core.ChannelUtils
import lib.page.core.TraversalResult
import java.util.LinkedList

class AdsProductFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), AdsWidgetProduct {
    /**
     * Filled only by onFinishInflate, so views added afterwards never receive the model.
     */
    private val products = LinkedList<AdsWidgetProduct>()

    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            products.forEach { it.adsProductWidgetModel = adsProductWidgetModel }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Clearing first stops a repeated callback from adding duplicates.
        products.clear()
        // Collect the outermost product widgets; their own children are not visited.
        ChannelUtils.traverse(this) {
            if (it is AdsWidgetProduct) {
                products += it
                TraversalResult.SkipChildren
            } else TraversalResult.Continue
        }
    }
}
