/*
 * Walks nested, nullable spec trees and attaches observers for their resolvable fields to the
 * receiving SubscriptionHolder, all sharing the same resolver and callback. Composite specs
 * delegate downward: animator to action and stroke, action to appearance or transition, and
 * appearance to edge and stroke, so one call on the outer spec covers the fields its nested
 * helpers observe. Sealed variants are matched with is checks, and unmatched variants add nothing.
 * A null spec is skipped at the top of each function.
 */
package lib.page.core

// Each function registers observers on the holder so that the callback runs whenever
// one of the resolved values of the given spec changes.

fun SubscriptionHolder.bindAnimatorSubscriptions(
    animation: AnimationSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    // Only the Content variant carries observable data; any other AnimationSpec, or null, leaves
    // the holder unchanged.
    if (animation != null && animation is AnimationSpec.Content) {
        val data = animation.value
        addSubscription(data.duration.observe(resolver, callback))
        // Nested action and stroke are bound with the same resolver and callback, so a change deep
        // inside the action also reaches this callback.
        bindActionSubscriptions(data.action, resolver, callback)
        bindStrokeSubscriptions(data.stroke, resolver, callback)
    }
}

fun SubscriptionHolder.bindDimensionSubscriptions(
    resolver: ValueResolver,
    offset: DimensionSpec?,
    callback: (Any) -> Unit
) {
    if (offset != null) {
        addSubscription(offset.unit.observe(resolver, callback))
        addSubscription(offset.value.observe(resolver, callback))
        val start = offset.start
        val end = offset.end
        // Width and height are observed only when neither start nor end is set; if start is set
        // and end is null, start is observed and null is passed for end.
        if (end == null && start == null) {
            addSubscription(offset.width.observe(resolver, callback))
            addSubscription(offset.height.observe(resolver, callback))
        } else {
            addSubscription(end?.observe(resolver, callback))
            addSubscription(start?.observe(resolver, callback))
        }
    }
}

fun SubscriptionHolder.bindEdgeSubscriptions(
    size: FixedSizeSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (size != null) {
        addSubscription(size.value.observe(resolver, callback))
        addSubscription(size.unit.observe(resolver, callback))
    }
}

fun SubscriptionHolder.bindBackgroundSubscriptions(
    background: BackgroundSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (background != null) {
        // Solid observes its optional color and its image URL; Image observes only its URL.
        if (background is BackgroundSpec.Solid) {
            val solidData = background.value
            addSubscription(solidData.color?.observe(resolver, callback))
            addSubscription(solidData.imageUrl.observe(resolver, callback))
        } else if (background is BackgroundSpec.Image) {
            addSubscription(background.value.imageUrl.observe(resolver, callback))
        }
    }
}

fun SubscriptionHolder.bindFilterSubscriptions(
    filter: FilterSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (filter != null) {
        if (filter is FilterSpec.Blur) {
            val blurData = filter.value
            addSubscription(blurData.radius.observe(resolver, callback))
            addSubscription(blurData.strength.observe(resolver, callback))
        } else if (filter is FilterSpec.Other) {
            addSubscription(filter.value.radius.observe(resolver, callback))
        }
    }
}

fun SubscriptionHolder.bindAppearanceSubscriptions(
    appearance: AppearanceSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (appearance != null) {
        addSubscription(appearance.alpha?.observe(resolver, callback))
        // Each edge field is a FixedSizeSpec, so its value and unit are observed through
        // bindEdgeSubscriptions.
        bindEdgeSubscriptions(appearance.translationX, resolver, callback)
        bindEdgeSubscriptions(appearance.pivotX, resolver, callback)
        bindEdgeSubscriptions(appearance.translationY, resolver, callback)
        bindStrokeSubscriptions(appearance.stroke, resolver, callback)
    }
}

fun SubscriptionHolder.bindActionSubscriptions(
    action: ActionSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (action != null) {
        if (action is ActionSpec.Appearance) {
            bindAppearanceSubscriptions(action.value, resolver, callback)
        } else if (action is ActionSpec.Transition) {
            val value = action.value
            // A Transition with a null payload adds no subscriptions.
            if (value != null) {
                addSubscription(value.duration?.observe(resolver, callback))
                bindEdgeSubscriptions(value.offset, resolver, callback)
                bindStrokeSubscriptions(value.stroke, resolver, callback)
            }
        }
    }
}

fun SubscriptionHolder.bindEffectSubscriptions(
    size: SizeSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (size != null) {
        // Fixed watches value and unit, MatchParent only its optional weight, and WrapContent the
        // constrained flag plus the value and unit of each optional bound.
        if (size is DivSize.Fixed) {
            val data = size.value
            addSubscription(data.value.observe(resolver, callback))
            addSubscription(data.unit.observe(resolver, callback))
        } else if (size is DivSize.MatchParent) {
            addSubscription(size.value.weight?.observe(resolver, callback))
        } else if (size is DivSize.WrapContent) {
            val value = size.value
            addSubscription(value.constrained?.observe(resolver, callback))
            val minSize = value.minSize
            // Safe calls let a missing bound, or a missing field inside it, pass null instead of
            // throwing.
            addSubscription(minSize?.value?.observe(resolver, callback))
            addSubscription(minSize?.unit?.observe(resolver, callback))
            val maxSize = value.maxSize
            addSubscription(maxSize?.value?.observe(resolver, callback))
            addSubscription(maxSize?.unit?.observe(resolver, callback))
        }
    }
}

fun SubscriptionHolder.bindStrokeSubscriptions(
    stroke: StrokeSpec?,
    resolver: ValueResolver,
    callback: (Any) -> Unit
) {
    if (stroke != null) {
        // Color, width and style are each observed, so a change to any one of them re-runs the
        // callback.
        addSubscription(stroke.color.observe(resolver, callback))
        addSubscription(stroke.width.observe(resolver, callback))
        addSubscription(stroke.style.observe(resolver, callback))
    }
}
