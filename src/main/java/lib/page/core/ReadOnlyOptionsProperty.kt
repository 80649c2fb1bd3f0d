/*
 * A delegated property that refuses every assignment once its options are read-only, throwing
 * IllegalStateException and keeping the old value; before that, beforeChange returns true and each
 * change goes through.
 */
package lib.page.core

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ReadOnlyOptionsProperty(value: Any?, private val options: RendererOptions) : ObservableProperty<Any?>(value) {
    override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
		if (options.readOnly) throw IllegalStateException("Cannot modify readonly DescriptorRendererOptions")
        return true
    }
}
