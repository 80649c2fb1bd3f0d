/*
 * Depth-first search of a visual element tree for the first IdentifiedElement with a given id.
 * findById switches on the element's kind and asks ElementChildren for the children of containers,
 * collections and grids together with the evaluator each child needs. It returns as soon as any
 * subtree yields a match. Groups, states, custom elements and tabs are walked directly and keep
 * the caller's evaluator.
 */
package lib.page.core

/**
 * 要素ツリーをトラバースして特定のIDを持つ要素を見つけるクラス
 */
class ElementFinder(val root: ElementTree) {

    companion object {
        /**
         * 要素ツリー内の指定されたIDを持つ最初の要素を返します
         * コンテナの場合は含まれる子要素も再帰的に検索します
         */
        @JvmStatic
        fun findById(element: VisualElement?, id: String, evaluator: ExpressionEvaluator): IdentifiedElement? {
            // A null element, or any kind not listed, falls through to null.
            return when (element) {
                is IdentifiedElement -> {
                    // This kind is tested before all others, so an element that is also a
                    // container is matched only by its own id and its children are never searched.
                    if (element.id == id) element else null
                }
                is ContainerElement -> {
                    // The recursion uses each child's own evaluator rather than the parent's; the
                    // return inside forEach leaves findById with the first hit.
                    ElementChildren.ofContainer(element, evaluator).forEach { child ->
                        val foundInChild = findById(child.element.value(), id, child.evaluator)
                        if (foundInChild != null) return foundInChild
                    }
                    null
                }
                is CollectionElement -> {
                    ElementChildren.ofCollection(element, evaluator).forEach { child ->
                        val found = findById(child.element.value(), id, child.evaluator)
                        if (found != null) return found
                    }
                    null
                }
                is GroupElement -> {
                    // Group children come without an evaluator, so the current one is passed down
                    // unchanged.
                    ElementChildren.ofGroup(element).forEach { child ->
                        val found = findById(child.value(), id, evaluator)
                        if (found != null) return found
                    }
                    null
                }
                is GridElement -> {
                    ElementChildren.ofGrid(element, evaluator).forEach { item ->
                        val found = findById(item.element.value(), id, item.evaluator)
                        if (found != null) return found
                    }
                    null
                }
                is StateElement -> {
                    // All states are searched in order, not only one of them.
                    element.states.forEach { state ->
                        val found = findById(state.content.value(), id, evaluator)
                        if (found != null) return found
                    }
                    null
                }
                is CustomElement -> {
                    // A null children list behaves like an empty one.
                    element.children?.forEach { child ->
                        val found = findById(child.value(), id, evaluator)
                        if (found != null) return found
                    }
                    null
                }
                is TabsElement -> {
                    // Tabs whose content is null are skipped.
                    element.items.forEach { item ->
                        item.content?.value()?.let { childElem ->
                            val found = findById(childElem, id, evaluator)
                            if (found != null) return found
                        }
                    }
                    null
                }
                else -> null
            }
        }
    }
}
