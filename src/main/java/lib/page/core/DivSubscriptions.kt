package lib.page.core

import android.net.Uri

// What SubscriptionUtilKt observes: a view's subscriptions and the specs whose expressions it watches.
// Own code, written from that caller; sizes are DivSize's (SizeSpec, FixedSizeSpec).

/** Keeps the subscriptions of a view; a null one (nothing to observe) is passed too. */
interface SubscriptionHolder {
    fun addSubscription(subscription: Disposable?)
}

typealias ValueResolver = ExpressionResolver
typealias SizeSpec = DivSize
typealias FixedSizeSpec = DivFixedSize

/** A border line: its colour, width and style. */
class StrokeSpec(val color: Expression<Int>, val width: Expression<Long>, val style: Expression<String>)

/** An offset: a value in a unit, and its start and end, or its width and height. */
class DimensionSpec(
    val unit: Expression<DivSizeUnit>, val value: Expression<Long>, val start: Expression<Long>?, val end: Expression<Long>?,
    val width: Expression<Long>, val height: Expression<Long>
)

sealed class BackgroundSpec {
    class Fill(val color: Expression<Int>?, val imageUrl: Expression<Uri>)
    class Solid(val value: Fill) : BackgroundSpec()
    class Image(val value: Fill) : BackgroundSpec()
}

class AppearanceSpec(
    val alpha: Expression<Double>?, val translationX: FixedSizeSpec?, val pivotX: FixedSizeSpec?, val translationY: FixedSizeSpec?,
    val stroke: StrokeSpec?
)

sealed class ActionSpec {
    class Appearance(val value: AppearanceSpec) : ActionSpec()
    class Transition(val value: Params?) : ActionSpec() {
        class Params(val duration: Expression<Long>?, val offset: FixedSizeSpec?, val stroke: StrokeSpec?)
    }
}
