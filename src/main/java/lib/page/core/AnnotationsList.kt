/*
 * Exposes annotation entries produced by a computation that the storage manager runs lazily. The
 * list is built on the first iteration or `isEmpty` check and reused afterwards.
 */
package lib.page.core

import kotlin.reflect.jvm.internal.impl.storage.StorageManager

open class AnnotationsList(storageManager: StorageManager, computation: () -> List<AnnotationEntry>) : AnnotationContainer {
    private val annotations: List<AnnotationEntry> by storageManager.createLazyValue(computation)

    final override fun iterator(): Iterator<AnnotationEntry> {
        return annotations.iterator()
    }

    override fun isEmpty(): Boolean {
        return annotations.isEmpty()
    }

}
