// Stand-in for the blur view library AdDialog's memo panel uses (obfuscated in the first commit, not
// served): a plain container over its translucent background; a(root) binds it to the root and its
// `a` holds the requested radius, which draws nothing.
package lib.page.core

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurSurface(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var root: ViewGroup? = null
    var a: Float = 0f

    fun a(root: ViewGroup): BlurSurface {
        this.root = root
        return this
    }
}
