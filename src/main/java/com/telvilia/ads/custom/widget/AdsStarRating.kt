package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

/** Five stars for a product's average rating and, beside them, the number of ratings. */
open class AdsStarRating(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    val ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall).apply {
        numStars = 5
        stepSize = 0.5f
        setIsIndicator(true)
    }
    val countView = TextView(context)

    init {
        addView(ratingBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(countView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the stars only for a product that has ratings. */
    fun setStarRatingAutoVisible(ratingCount: Int?, ratingAverage: Float?) {
        if (ratingCount == null || ratingCount <= 0 || ratingAverage == null) {
            visibility = GONE
            return
        }
        ratingBar.rating = ratingAverage
        countView.text = "($ratingCount)"
        visibility = VISIBLE
    }
}
