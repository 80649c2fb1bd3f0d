/*
 * Evaluates a property's constant value by resolving the owner of the container's declaration,
 * which must be non-null or the call throws, and then evaluating against the receiver and return
 * type.
 */
package lib.page.core

class PropertyValueComputer(
    private val container: MemberReader,
    private val receiver: PropertyData,
    private val property: PropertyInfo
) : LambdaBase(0), ResultProvider<ConstantResult> {
    override fun invoke(): ConstantResult {
        val owner = container.resolveOwner(container.context.declaration)!!
        return container.context.components.evaluatorProvider.evaluate(owner, this.receiver, this.property.returnType)
    }
}
