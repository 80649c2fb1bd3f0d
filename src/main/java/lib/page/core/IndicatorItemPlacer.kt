/*
 * Computes the rectangle for an indicator item from stored scroll state. setItemSize, setProgress
 * and setScrollOffset only store values that computeRect reads later, so they take effect on the
 * next computeRect call. The shape is derived once from styleParams.placement at construction.
 * computeRect reuses one RectF, so each call overwrites the rectangle it returned before.
 */
package lib.page.core

import android.graphics.RectF

class IndicatorItemPlacer(@JvmField val styleParams: IndicatorStyleParams) : IndicatorItemAnimator {
    @JvmField
    val rect: RectF = RectF()
    @JvmField
    val shape: com.yandex.div.internal.widget.indicator.b = getShapeInternal()
    @JvmField
    var progress: Float = 0.0f
    @JvmField
    var scrollOffset: Float = 0.0f
    @JvmField
    var itemSize: Float = 0.0f

    override fun getShape(i: Int): com.yandex.div.internal.widget.indicator.b {
        return shape
    }

    /**
     * The shift is scrollOffset times progress, limited to the range 0 to progress on the moving
     * edge; for example, x 50, width 8, progress 10 and scrollOffset 0.5 give shift 5, so left 51
     * and right 59 when not reversed.
     */
    override fun computeRect(x: Float, y: Float, maxX: Float, reversed: Boolean): RectF {
        val size = itemSize
        // An itemSize of zero means none was set, and styleParams.shape.b().b() is used instead.
        val width = if (size == 0.0f) {
            styleParams.shape.b().b()
        } else {
            size
        }
        if (reversed) {
            val maxShift = progress
            val shift = scrollOffset * maxShift
            rect.left = (x - if (shift > maxShift) maxShift else shift) - (width / 2.0f)
            rect.right = (x - if (shift < 0.0f) 0.0f else shift) + (width / 2.0f)
        } else {
            val maxShift = progress
            val shift = scrollOffset * maxShift
            rect.left = ((if (shift < 0.0f) 0.0f else shift) + x) - (width / 2.0f)
            rect.right = x + (if (shift > maxShift) maxShift else shift) + (width / 2.0f)
        }
        // The vertical extent is styleParams.shape.b().a(), split evenly around y.
        rect.top = y - (styleParams.shape.b().a() / 2.0f)
        rect.bottom = y + (styleParams.shape.b().a() / 2.0f)
        val left = rect.left
        // The rect is pushed right if it starts below 0, then left if it ends past maxX; the maxX
        // check runs last, so it wins when the rect is wider than maxX.
        if (left < 0.0f) {
            rect.offset(-left, 0.0f)
        }
        val right = rect.right
        if (right > maxX) {
            rect.offset(-(right - maxX), 0.0f)
        }
        return rect
    }

    override fun setItemSize(size: Float) {
        itemSize = size
    }

    override fun setProgress(value: Float) {
        progress = value
    }

    /**
     * The index is ignored; the same count is returned for every item.
     */
    override fun getMaxVisibleItems(i: Int): Int {
        return styleParams.placement.a()
    }

    override fun getSpacing(i: Int): Float {
        val placement = styleParams.placement
        // Only a placement of type c.b supplies spacing, and getMaxSize reads that same type; all
        // others give zero.
        return if (placement is com.yandex.div.internal.widget.indicator.c.b) {
            placement.c
        } else {
            0.0f
        }
    }

    override fun onPageSelected(i: Int) {}

    override fun getMaxSize(i: Int): Int {
        val placement = styleParams.placement
        return if (placement is com.yandex.div.internal.widget.indicator.c.b) {
            placement.d
        } else {
            0
        }
    }

    override fun setScrollOffset(offset: Float, i: Int) {
        scrollOffset = offset
    }

    override fun onPageScrollStateChanged(i: Int) {}

    /**
     * Runs during construction, so a placement of any other type makes the constructor throw
     * NoBranchException.
     */
    private fun getShapeInternal(): com.yandex.div.internal.widget.indicator.b {
        return when (val placement = styleParams.placement) {
            is com.yandex.div.internal.widget.indicator.c.a -> {
                placement.b
            }
            is com.yandex.div.internal.widget.indicator.c.b -> {
                // Grow the item by the spacing in both directions
                val itemShape = placement.b
                com.yandex.div.internal.widget.indicator.b.b.c(
                    itemShape,
                    itemShape.a + placement.c,
                    itemShape.b + placement.c,
                    4
                )
            }
            else -> {
                throw NoBranchException()
            }
        }
    }
}
