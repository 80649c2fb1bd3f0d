// Stand-in for Yandex DivKit's gif widget (not served): a LoadableImageView that keeps its gif url.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import com.yandex.div.core.widget.LoadableImageView

open class DivGifImageView(context: Context) : LoadableImageView(context) {
    var gifUrl: String? = null
        private set

    fun setGifUrl(url: String?) {
        gifUrl = url
    }
}
