/*
 * Function object that calls fm0.d with owner.c, owner.a, source.b, the actions and the tag
 * "selection", then returns Unit.
 */
package lib.page.core

class SelectionAction(
    @JvmField val owner: ih3,
    @JvmField val source: jx0,
    @JvmField val actions: List<rl0>
) : oq2(0), vs1 {

    override fun invoke(): Any? {
        val owner = this.owner
        fm0.d(owner.c, owner.a, source.b, actions, "selection")
        return Unit
    }
}
