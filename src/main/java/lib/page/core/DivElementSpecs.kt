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
class AnimationSpec
class ExtensionSpec
class FilterSpec
class Dimension
class LayerSpec
class SelectionSpec
class TooltipSpec
class TransformSpec
class SizeMode
class DivisionSpec
