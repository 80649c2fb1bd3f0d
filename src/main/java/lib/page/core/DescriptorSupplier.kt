/*
 * Singleton provider that always returns JsonObjectSerializer's descriptor when invoked.
 */
package lib.page.core

object DescriptorSupplier : ResultProvider<SerialDescriptor> {
    override fun invoke(): SerialDescriptor {
        return JsonObjectSerializer.descriptor
    }
}
