package lib.page.core

import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue

/** Annotations computed on first use (AnnotationsList): kotlin-reflect's annotation descriptors. */
interface AnnotationContainer : Iterable<AnnotationEntry> {
    fun isEmpty(): Boolean
}

typealias AnnotationEntry = kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor

/** Reads a storage manager's lazy value as a delegated property (kotlin-reflect's own is not visible to Kotlin). */
operator fun <T : Any> NotNullLazyValue<T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
