/*
 * Groups product widgets inside a ConstraintLayout and passes one AdsProductWidgetModel down to
 * them. onFinishInflate gathers the nested AdsWidgetProduct views into a list. Each later model
 * assignment is then copied to every gathered view, and a gathered view may itself be a container
 * that forwards it further.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import lib.page.core.ChannelUtils
import lib.page.core.TraversalResult
import java.util.LinkedList

class AdsProductConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), AdsWidgetProduct {
    /**
     * Empty until onFinishInflate runs, so a model assigned before inflation finishes reaches no
     * child.
     */
    private val products = LinkedList<AdsWidgetProduct>()

    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            products.forEach { it.adsProductWidgetModel = adsProductWidgetModel }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Clearing first keeps a repeated callback from listing the same view twice.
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
