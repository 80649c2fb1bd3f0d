/*
 * Draws an image view clipped to a rounded rectangle by giving it a custom outline provider and
 * turning on outline clipping.
 */
package com.telvilia.ads.view.image

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/** An image view clipped to rounded corners. */
open class RoundImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    ImageView(context, attrs, defStyleAttr, defStyleRes) {
    init {
        // The radius is 8 dp in pixels, e.g. 16 px at density 2.0.
        val radius = 8 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            // The view's current size is read each time the outline is requested, so the rounding
            // follows resizes.
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without this flag the outline would only shape the shadow, not clip the image.
        clipToOutline = true
    }
}
