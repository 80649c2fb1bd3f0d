/*
 * Describes what each visual element exposes: sizes, spacing, decoration, visibility,
 * accessibility, animation and actions. Expression-typed properties need a resolver to yield a
 * value, as evaluate(resolver) shows in FocusActionHandler; the rest are fixed specs.
 */
package lib.page.core

interface VisualElement {
    val actions: List<ElementAction>
    val appearance: Expression<Appearance>
    val background: List<Background>
    val border: EdgeSpec
    val clip: ClipSpec
    val effects: EffectSpec
    val roundedCorners: StyleSpec
    val shadow: ShadowSpec
    val visibility: Expression<VisibilityMode>
    val accessibility: List<AccessibilitySpec>
    val animations: List<AnimationSpec>
    val duration: Expression<Long>
    val extensions: List<ExtensionSpec>
    val fillColor: StyleSpec
    val filters: List<FilterSpec>
    val height: Dimension
    /**
     * A plain String rather than an Expression, so no resolver is needed.
     */
    val id: String
    val layers: List<LayerSpec>
    val margins: EdgeSpec
    val padding: LayerSpec
    val selection: SelectionSpec
    val tooltips: List<TooltipSpec>
    val title: Expression<String>
    val transform: TransformSpec
    val width: Dimension
    val alpha: Expression<Double>
    val sizeSpec: Expression<SizeMode>
    val startOffset: Expression<Long>
    val divisions: DivisionSpec
}
