/*
 * Returns a member's returnType; a null one throws NullPointerException.
 */
package lib.page.core

object ReturnTypeGetter : Function1<CallableMember, SimpleTypeMarker> {
    override fun invoke(member: CallableMember): SimpleTypeMarker = member.returnType!!
}
