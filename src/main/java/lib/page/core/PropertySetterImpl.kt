/*
 * Mutable property reference built either from a name and signature with an optional bound
 * receiver, or from a descriptor; its setter is created lazily and forwards invoke to call.
 */
package lib.page.core

internal class PropertySetterImpl<T, V> : ReadOnlyPropertyImpl<T, V>, MutablePropertyRef<T, V> {
    constructor(container: DeclarationContainer, name: String, signature: String, boundReceiver: Any?) : super(
        container,
        name,
        signature,
        boundReceiver
    )

    constructor(container: DeclarationContainer, descriptor: PropertyDescriptor) : super(container, descriptor)

    class Setter<T, V>(property: PropertySetterImpl<T, V>) : PropertyImplBase.Setter<V>(), MutablePropertyRef.Setter<T, V> {
        override val property: PropertySetterImpl<T, V> = property

        override fun invoke(receiver: T, value: V) {
            property.setter.call(receiver, value)
        }
    }

    /**
     * PUBLICATION may build Setter more than once under contention, but every caller gets the
     * first stored instance.
     */
    override val setter: Setter<T, V> by lazy(LazyThreadSafetyMode.PUBLICATION) { Setter(this) }
}
