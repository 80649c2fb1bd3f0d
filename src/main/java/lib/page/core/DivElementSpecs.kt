package lib.page.core

// The property kinds of a div element that VisualElement names (appearance, backgrounds, borders,
// sizes ...): own declarations, written from VisualElement; nothing reads their contents yet.

class ElementAction
class Appearance
class Background
class EdgeSpec
class ClipSpec(val font: Expression<String>? = null, val variation: Expression<String>? = null)
class EffectSpec
class StyleSpec
class ShadowSpec
enum class VisibilityMode { VISIBLE, INVISIBLE, GONE }
class AccessibilitySpec
sealed class AnimationSpec {
    class Content(val value: Params) : AnimationSpec() {
        class Params(val duration: Expression<Long>, val action: ActionSpec?, val stroke: StrokeSpec?)
    }
}
class ExtensionSpec
sealed class FilterSpec {
    class Blur(val value: Params) : FilterSpec() {
        class Params(val radius: Expression<Long>, val strength: Expression<Double>)
    }
    class Other(val value: Params) : FilterSpec() {
        class Params(val radius: Expression<Long>)
    }
}
class Dimension
class LayerSpec
class SelectionSpec
typealias TooltipSpec = DivTooltip
class TransformSpec
class SizeMode
class DivisionSpec

/** A tooltip of a div element: its id, where it shows beside its anchor and how far it is shifted from there. */
class DivTooltip(val id: String, val position: Expression<Position>, val offset: Offset? = null) {
    enum class Position { LEFT, LEFT_TOP, LEFT_BOTTOM, RIGHT, RIGHT_TOP, RIGHT_BOTTOM, TOP, CENTER, BOTTOM }

    /** The shift: start along x, end along y. */
    class Offset(val start: Distance?, val end: Distance?)

    class Distance(val value: Expression<Long>, val unit: Expression<DivSizeUnit>) {
        fun toPx(metrics: android.util.DisplayMetrics, resolver: ExpressionResolver): Int =
            SizeUnitConverter.toPixels(value.evaluate(resolver), unit.evaluate(resolver), metrics).toInt()
    }
}
