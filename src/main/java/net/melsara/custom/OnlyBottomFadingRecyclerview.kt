/*
 * Works like a RecyclerView, but its top fading edge strength is always zero, so only the bottom
 * edge can fade.
 */
package net.melsara.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class OnlyBottomFadingRecyclerview@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context,attrs,defStyleAttr){

    override fun getTopFadingEdgeStrength(): Float {
        return 0.0f
    }

}
