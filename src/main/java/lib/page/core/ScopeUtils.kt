package lib.page.core

fun NameScope.checkNameArgs(
    context: ScopeContext?,
    scopeOwner: ScopeOwner,
    name: Name
) {
    // Nothing is recorded for this kind of scope owner.
}

/**
 * Reports the owner's containing declaration; the name's string form is computed and discarded.
 */
fun NameScope.reportNameUse(
    context: ScopeContext?,
    scopeOwner: Declaration,
    name: Name
) {
    scopeOwner.containingDeclaration().report()
    name.asString()
}
