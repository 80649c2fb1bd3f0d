/*
 * Computes where a tooltip popup should sit relative to its anchor view, and finds which view in a
 * hierarchy declares a tooltip with a given id.
 */
package lib.page.core

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.core.view.children
import com.yandex.div.R

@VisibleForTesting
fun calculateTooltipPosition(
    popupView: View,
    anchor: View,
    divTooltip: DivTooltip,
    resolver: ExpressionResolver,
): Point {
    // Starts from the anchor's top-left corner in window coordinates, and the offsets below move
    // the popup's top-left. Example: an anchor at (100, 200) sized 80x40 with a 120x30 popup at
    // BOTTOM gives x = 100 + 40 - 60 = 80 and y = 200 + 40 = 240.
    val anchorLocation = IntArray(2)
    anchor.getLocationInWindow(anchorLocation)
    val position = Point(
        anchorLocation[0],
        anchorLocation[1],
    )
    val orientation = divTooltip.position.evaluate(resolver)
    val offsetX = when (orientation) {
        DivTooltip.Position.LEFT, DivTooltip.Position.LEFT_TOP, DivTooltip.Position.LEFT_BOTTOM -> {
            -popupView.width
        }
        DivTooltip.Position.RIGHT, DivTooltip.Position.RIGHT_TOP, DivTooltip.Position.RIGHT_BOTTOM -> {
            anchor.width
        }
        DivTooltip.Position.TOP, DivTooltip.Position.CENTER, DivTooltip.Position.BOTTOM -> {
            anchor.width / 2 - popupView.width / 2
        }
    }
    position.x += offsetX

    val offsetY = when (orientation) {
        DivTooltip.Position.TOP, DivTooltip.Position.LEFT_TOP, DivTooltip.Position.RIGHT_TOP -> {
            -popupView.height
        }
        DivTooltip.Position.BOTTOM, DivTooltip.Position.LEFT_BOTTOM, DivTooltip.Position.RIGHT_BOTTOM -> {
            anchor.height
        }
        DivTooltip.Position.LEFT, DivTooltip.Position.CENTER, DivTooltip.Position.RIGHT -> {
            anchor.height / 2 - popupView.height / 2
        }
    }
    position.y += offsetY

    val displayMetrics = anchor.resources.displayMetrics
    // The start offset shifts x and the end offset shifts y; a missing offset adds nothing.
    position.x += divTooltip.offset?.start?.toPx(displayMetrics, resolver) ?: 0
    position.y += divTooltip.offset?.end?.toPx(displayMetrics, resolver) ?: 0
    return position
}

/**
 * Depth-first search that checks a view's own tooltip list before its children and returns the
 * first match together with that view.
 */
internal fun findTooltipView(view: View, id: String): TwoValues<DivTooltip, View>? {
    val tooltips = view.getTag(R.id.div_tooltips_tag) as? List<DivTooltip>
    if (tooltips != null) {
        for (it in tooltips) {
            if (it.id == id) {
                return TwoValues(it, view)
            }
        }
    }

    if (view is ViewGroup) {
        for (index in view.children) {
            // The elvis continue skips children with no match, so the loop returns only the first
            // non-null result.
            return findTooltipView(index, id) ?: continue
        }
    }

    return null
}
